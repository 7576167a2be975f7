/*
 * Drives the bundle's pay, ad and download parts from inside a Robolectric-built Activity, with
 * one run method per area, and prints what each gets back through ExampleHost.print.
 * ExampleHost.run calls these methods in a fixed order. runSplashAndNative,
 * runVideoAndInterstitial and runDownloads come after runBanner, which calls
 * StandInAdServer.register, and each of them prints StandInServer.HITS only from the index it
 * recorded at entry. Where the platform would act (page JavaScript, started activities and
 * services, media playback, package install), the code calls the captured client, listener or
 * shadow itself. It then pumps the main looper with runLooperUntil until the awaited condition
 * holds.
 */
package com.example.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.VideoView;

import com.brinetec.android.plugin.loading.ui.PayActivity;
import com.lanreLio.BasePayAgent;
import com.lanreLio.PayAgents.AliPayAgent;
import com.lanreLio.PayParams;
import com.miui.zeus.utils.cache.FileCache;
import com.miui.zeus.utils.track.AdTracker;
import com.miui.zeus.utils.track.TrackType;
import com.norneVio.ADAgents.MiAgent;
import com.norneVio.ADAgents.MiNativeAgent;
import com.norneVio.ADAgents.R;
import com.norneVio.ADManager;
import com.norneVio.ADParam;
import com.norneVio.ADSourceParam;
import com.prilador.sdk.AdListener;
import com.prilador.sdk.AdNative;
import com.prilador.sdk.AdNativeListener;
import com.prilador.sdk.AdView;
import com.prilador.sdk.DownloadService;
import com.prilador.sdk.InterstitialAd;
import com.prilador.sdk.InterstitialAdActivity;
import com.prilador.sdk.InterstitialAdListener;
import com.prilador.sdk.JavaScriptInterface;
import com.prilador.sdk.NativeAdInfo;
import com.prilador.sdk.NetworkChangeActivity;
import com.prilador.sdk.SplashAdListener;
import com.prilador.sdk.SplashAdView;
import com.prilador.sdk.VideoAdListener;
import com.prilador.sdk.VideoAdManager;
import com.prilador.sdk.imagecache.ImageLoader;
import com.prilador.sdk.utils.DatabaseUtils;
import com.prilador.sdk.utils.NotificationUtils;
import com.xiaomi.analytics.Tracker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.PaySignServer;
import standin.StandInAdServer;
import standin.StandInServer;

/** The example host's Activity: it calls the bundle's parts the way a game would and prints what comes back. */
public class ExampleActivity extends Activity {
    /**
     * Request code for the PayActivity launch; onActivityResult prints a result only when it
     * carries this code.
     */
    private static final int REQUEST_PAY = 1;
    /**
     * Written to pay.html: the page shows mybridge.getSessionId(), and its button calls
     * startPasswordKeyBoard with the callback name onPassword, which answers with payStatus 0
     * through notifyPayResult. No JavaScript runs under Robolectric, so runPayPage makes the same
     * calls itself through pageCall.
     */
    private static final String PAY_PAGE = "<html><body><p id=\"s\"></p><button onclick=\"mybridge.startPasswordKeyBoard({},"
            + " 'onPassword')\">Pay</button><script>document.getElementById('s').textContent = mybridge.getSessionId();"
            + " function onPassword(pw) { mybridge.notifyPayResult(JSON.stringify({payStatus: 0})); }"
            + "</script></body></html>";
    /**
     * The chrome client taken from PayActivity's WebView in runPayPage; pageCall sends every
     * bridge call through it, so pageCall can only work after runPayPage has set this field.
     */
    private WebChromeClient payBridge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /** The ad-network utilities: a file cache and the trackers. */
    void runUtilities() throws Exception {
        // The cache lives in cacheDir/zeus; putting and then getting the same URL key prints the
        // path the cache chose for those bytes.
        FileCache cache = new FileCache(new File(getCacheDir(), "zeus").getPath(), 10);
        cache.putBytes("http://cdn.example/banner.png", "png bytes".getBytes());
        ExampleHost.print("utilities", "cached path: " + cache.get("http://cdn.example/banner.png"));
        // The tracking URL set is a singleton, so exactly one monitor URL goes with this VIEW
        // event.
        AdTracker.trackEvent(TrackType.VIEW, "banner_show", "mimosdk_banner", Collections.singleton("http://monitor.example/view"));
        Map<String, String> params = new HashMap<>();
        params.put("e", "CLICK");
        params.put("pos", "bottom");
        AdTracker.trackMap("game_stats", getPackageName(), params);
        // Tracker.TRACKED is read back after the calls above, so the printed lines show what the
        // trackers recorded.
        for (String tracked : Tracker.TRACKED) {
            ExampleHost.print("utilities", "tracked: " + tracked);
        }
    }

    /** The pay agents: init both and pay for an item with each; the latch counts down as each result comes back. */
    CountDownLatch runPay() throws Exception {
        // Started before any agent is created, so the sign server is already up for init and pay.
        PaySignServer.start();
        // The count of 3 matches the three rows of items; ExampleHost.run idles the looper until
        // getCount reaches zero or its loop runs out.
        CountDownLatch done = new CountDownLatch(3);
        // Index 0 is written fully qualified because the short name MiAgent is already taken by
        // the imported com.norneVio.ADAgents.MiAgent; index 1 is AliPayAgent.
        BasePayAgent[] agents = {new com.lanreLio.PayAgents.MiAgent(), new AliPayAgent()};
        for (BasePayAgent agent : agents) {
            ExampleHost.print("pay", agent.getClass().getSimpleName() + " init: " + agent.init(this));
        }
        // Each row is {agent index, first PayParams argument, second PayParams argument}; the
        // callback prints them back as the pay id and the price in fen. For example {1, 2, 3000}
        // has AliPayAgent pay for item 2 at 3000 fen.
        int[][] items = {{0, 1, 600}, {0, 2, 3000}, {1, 2, 3000}};
        for (int[] item : items) {
            BasePayAgent agent = agents[item[0]];
            // The lambda captures this round's agent and counts the latch down once per call, so
            // the latch reaches zero only if each of the three pays calls back once.
            agent.pay(this, new PayParams(item[1], item[2], "player-1", params -> {
                ExampleHost.print("pay", agent.getClass().getSimpleName() + " item " + params.getPayId() + " (" + params.getPayCode()
                        + ", " + params.getPayDesc() + ", " + params.getPayPrice() + " fen): result " + params.getPayResult());
                done.countDown();
            }));
        }
        return done;
    }

    /** The pay page JS bridge: opens PayActivity on a local pay page and plays the page's calls on mybridge. */
    void runPayPage() throws Exception {
        // Written into filesDir so PayActivity can be handed a file: URI for the page.
        File page = new File(getFilesDir(), "pay.html");
        try (FileOutputStream out = new FileOutputStream(page)) {
            out.write(PAY_PAGE.getBytes("utf-8"));
        }
        startActivityForResult(new Intent(this, PayActivity.class).setData(Uri.fromFile(page)), REQUEST_PAY);
        // Robolectric starts no Activity itself, and no JS runs: start the one asked for and make the page's calls.
        Intent asked = Shadows.shadowOf(this).getNextStartedActivityForResult().intent;
        // setup() takes PayActivity through create, start and resume, so its WebView exists before
        // it is looked up; the lookup takes the content frame's first child.
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, asked).setup().get();
        WebView web = (WebView) ((ViewGroup) pay.findViewById(android.R.id.content)).getChildAt(0);
        // A real WebView would call this client for load progress and prompt(). Progress 100 marks
        // the page as loaded, and the print then checks the last evaluated script for the
        // window.mybridge={} injection.
        payBridge = Shadows.shadowOf(web).getWebChromeClient();
        payBridge.onProgressChanged(web, 100);
        ExampleHost.print("pay page", "loaded " + Shadows.shadowOf(web).getLastLoadedUrl() + ", mybridge injected: "
                + Shadows.shadowOf(web).getLastEvaluatedJavascript().contains("window.mybridge={}"));
        // The getSessionId reply is JSON with a sessionId field; that id is reused below as the pw
        // value for data3DesEnc.
        String sessionId = new JSONObject(pageCall(web, "getSessionId")).getString("sessionId");
        pageCall(web, "getDevInfo");
        pageCall(web, "getPluginAppVerInfo");
        pageCall(web, "gotoLbsSetting");
        pageCall(web, "getLbsInfo");
        // The data field of the encFlag 1 reply is kept and sent back with encFlag 2 and then
        // encFlag 9, so the bridge's answer to each flag is printed.
        String cipher = new JSONObject(pageCall(web, "data3DesEnc", "{\"pw\":\"" + sessionId + "\",\"encFlag\":1}")).getString("data");
        pageCall(web, "data3DesEnc", "{\"pw\":\"" + cipher + "\",\"encFlag\":2}");
        pageCall(web, "data3DesEnc", "{\"pw\":\"" + cipher + "\",\"encFlag\":9}");
        // Config and key calls go in set-then-get pairs, so each get prints the value just set.
        pageCall(web, "setConfig", "{\"key\":\"channel\",\"value\":\"example\"}");
        pageCall(web, "getConfig");
        pageCall(web, "setKey", "{\"key\":\"card\",\"value\":\"6222\"}");
        pageCall(web, "getKey");
        pageCall(web, "showProgress", "{\"text\":\"Paying...\",\"isCancel\":false}");
        pageCall(web, "closeProgress");
        // The keyboard call makes PayActivity show a dialog. The code takes the latest
        // AlertDialog, types 123456 into its view as an EditText and presses the positive button,
        // then idles the main looper so whatever the click posted runs before the last evaluated
        // script is printed.
        pageCall(web, "startPasswordKeyBoard", "{}", "onPassword");
        AlertDialog keyboard = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) Shadows.shadowOf(keyboard).getView()).setText("123456");
        keyboard.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ExampleHost.print("pay page", "keyboard answered the page: " + Shadows.shadowOf(web).getLastEvaluatedJavascript());
        pageCall(web, "repay");
        // A fresh WebView that no PayActivity hosts, so repay's answer outside PayActivity is
        // printed too.
        pageCall(new WebView(this), "repay"); // a WebView outside a PayActivity
        pageCall(web, "notifyPayResult", "{\"payStatus\":0}");
        // Robolectric does not hand the built PayActivity's result back to this activity, so the
        // result code and intent are read from its shadow and passed to receiveResult, which calls
        // onActivityResult with REQUEST_PAY.
        Shadows.shadowOf(this).receiveResult(asked, Shadows.shadowOf(pay).getResultCode(), Shadows.shadowOf(pay).getResultIntent());
    }

    /** What the page's {@code mybridge.method(args)} gets back, handed to the client as the WebView hands it a prompt(). */
    private String pageCall(WebView web, String method, Object... args) throws Exception {
        // The receiver does nothing; only the string the client confirms into result is read back.
        JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult r) {
            }
        });
        payBridge.onJsPrompt(web, "file:///pay.html", "mybridge",
                new JSONObject().put("method", method).put("args", new JSONArray(Arrays.asList(args))).toString(), result);
        ExampleHost.print("pay page", "mybridge." + method + Arrays.toString(args) + " -> " + result.getStringResult());
        return result.getStringResult();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The extra is read only for RESULT_OK; any other code prints canceled.
        if (requestCode == REQUEST_PAY) {
            ExampleHost.print("pay page", "pay result " + (resultCode == RESULT_OK ? "OK: " + data.getStringExtra(PayActivity.EXTRA_RESULT) : "canceled"));
        }
    }

    /**
     * The ad-network agents: both start the Mimo SDK stand-in (the second while the first start is
     * pending), then load and open a banner, an interstitial and a video each; waitForAds lets the
     * SDK's callbacks come in.
     */
    void runMiAgents(Runnable waitForAds) {
        // Both agents init before either loads a source, so the second init runs while the first
        // start is still pending.
        MiAgent mi = new MiAgent();
        MiNativeAgent miNative = new MiNativeAgent();
        mi.init(this);
        miNative.init(this);
        // One ADSourceParam object is shared by both agents.
        ADSourceParam source = new ADSourceParam("2882303761517411490");
        mi.loadAdSource(source);
        miNative.loadAdSource(source);
        // waitForAds, supplied by ExampleHost.run, sleeps and then idles the looper, so callbacks
        // from each phase arrive before the next phase starts.
        waitForAds.run();

        // Ids 1 to 5 are distinct, so each printed status and each stat line can be matched to its
        // ad.
        ADParam banner = new ADParam(1, "banner-pos");
        ADParam plaque = new ADParam(2, "plaque-pos");
        ADParam video = new ADParam(3, "video-pos");
        ADParam nativeBanner = new ADParam(4, "native-banner-pos");
        ADParam nativePlaque = new ADParam(5, "native-plaque-pos");
        // Banners are opened right after they load; the interstitials and the video are opened
        // only after the next wait, so their loads have had time to finish.
        mi.loadBanner(banner);
        mi.openBanner(banner);
        mi.loadIntersitial(plaque);
        mi.loadVideo(video);
        miNative.loadBanner(nativeBanner);
        miNative.openBanner(nativeBanner);
        miNative.loadIntersitial(nativePlaque);
        waitForAds.run();
        mi.openIntersitial(plaque);
        mi.openVideo(video);
        miNative.openIntersitial(nativePlaque);
        waitForAds.run();

        for (ADParam param : Arrays.asList(banner, plaque, video, nativeBanner, nativePlaque)) {
            ExampleHost.print("mi agents", "ad " + param.getId() + " (" + param.getCode() + "): " + param.getStatus());
        }
        // Stat lines from the ADManager singleton, in id, type, result form, as the print labels
        // them.
        for (String stat : ADManager.getInstance().getStats()) {
            ExampleHost.print("mi agents", "stat (id type result): " + stat);
        }
    }

    /**
     * The banner: an AdView from the layout shows the stand-in ad server's ad; the page's part (page
     * finished, its wzad.adWebClick call, its link) is played the way the WebView would.
     */
    void runBanner() throws Exception {
        // Registered before the layout is set. The AdView gets its ad with no load call here, and
        // the loop below only waits for onAdShow.
        StandInAdServer.register();
        setContentView(R.layout.example_banner);
        AdView banner = findViewById(R.id.banner);
        // Filled by onAdShow and polled by runLooperUntil, which gives up after ten seconds.
        final List<String> shown = new ArrayList<>();
        banner.setAdLogo("Ad");
        banner.setAdListener(new AdListener() {
            @Override
            public void onAdShow(Object info) {
                shown.add("show");
                ExampleHost.print("banner", "onAdShow");
            }

            @Override
            public void onAdClick() {
                ExampleHost.print("banner", "onAdClick");
            }

            @Override
            public void onAdError(String reason) {
                ExampleHost.print("banner", "onAdError " + reason);
            }
        });
        runLooperUntil(() -> !shown.isEmpty());
        banner.setRefreshInterval(0);

        // activeWebView is a private AdView field, so reflection reads it; if AdView has no field
        // by this name, getDeclaredField throws NoSuchFieldException.
        Field field = AdView.class.getDeclaredField("activeWebView");
        field.setAccessible(true);
        WebView page = (WebView) field.get(banner);
        // The ad HTML is what AdView passed to loadDataWithBaseURL. onPageFinished is called by
        // hand because no page loads under Robolectric.
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        WebViewClient client = shadowOf(page).getWebViewClient();
        client.onPageFinished(page, "about:blank");
        ExampleHost.print("banner", "page finished: " + html);
        // The argument of the first wzad.adWebClick('...') in the HTML is passed to the registered
        // wzad interface as a tap would pass it. The started activity's url extra is the landing
        // page; if the HTML has no such call, this step is skipped.
        Matcher click = Pattern.compile("wzad.adWebClick\\('([^']*)'\\)").matcher(html);
        if (click.find()) {
            ((JavaScriptInterface) shadowOf(page).getJavascriptInterface("wzad")).adWebClick(click.group(1));
            ExampleHost.print("banner", "landing page opened: " + shadowOf(this).getNextStartedActivity().getStringExtra("url"));
        }
        // The first href is handed to onPageStarted as if the WebView had navigated to it; the
        // activity that starts is printed with its url extra.
        Matcher link = Pattern.compile("href=\"([^\"]*)\"").matcher(html);
        if (link.find()) {
            client.onPageStarted(page, link.group(1), null);
            ExampleHost.print("banner", "link opened: " + shadowOf(this).getNextStartedActivity().getStringExtra("url"));
        }
        // Waits for at least two /track/click hits, then prints every hit StandInServer holds,
        // including those from earlier methods.
        runLooperUntil(() -> StandInServer.hits("/track/click").size() >= 2);
        for (String hit : StandInServer.HITS) {
            ExampleHost.print("banner", "stand-in recorded: " + hit);
        }
    }

    /**
     * Splash and native: a splash in a container (the page's part played: page finished, its
     * click) and a native ad the host draws itself (the user's part: it is displayed, then tapped
     * with the tap's points), then a native ad whose click resolves first (clktype 1).
     */
    void runSplashAndNative() throws Exception {
        // The hit count at entry, so the final loop prints only hits recorded during this method.
        int seen = StandInServer.HITS.size();
        FrameLayout container = new FrameLayout(this);
        setContentView(container);
        SplashAdView splash = new SplashAdView(this, container, "exampleapp", new SplashAdListener() {
            @Override
            public void onSplashAdShow() {
                ExampleHost.print("splash", "onSplashAdShow");
            }

            @Override
            public void onSplashAdClick() {
                ExampleHost.print("splash", "onSplashAdClick");
            }

            @Override
            public void onSplashAdDismiss() {
                ExampleHost.print("splash", "onSplashAdDismiss");
            }

            @Override
            public void onSplashAdFailed(String message) {
                ExampleHost.print("splash", "onSplashAdFailed " + message);
            }
        });
        // setCloseTiem gets 5, and the looper is idled for five seconds before removeSplashAdView.
        splash.setCloseTiem(5);
        splash.setAdLogo("Ad");
        // The private webView field is null until the splash has its ad, so the loop polls it
        // through reflection before the page is read.
        Field field = SplashAdView.class.getDeclaredField("webView");
        field.setAccessible(true);
        runLooperUntil(() -> field.get(splash) != null);
        WebView page = (WebView) field.get(splash);
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        ExampleHost.print("splash", "page: " + html);
        shadowOf(page).getWebViewClient().onPageFinished(page, "about:blank");
        // Prints whether the splash put its WebView first in the container it was given.
        ExampleHost.print("splash", "in the container: " + (container.getChildAt(0) == page));
        Matcher click = Pattern.compile("wzad.adWebClick\\('([^']*)'\\)").matcher(html);
        if (click.find()) {
            ((JavaScriptInterface) shadowOf(page).getJavascriptInterface("wzad")).adWebClick(click.group(1));
            ExampleHost.print("splash", "landing page opened: " + shadowOf(this).getNextStartedActivity().getStringExtra("url"));
        }
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        splash.removeSplashAdView();

        final List<NativeAdInfo> received = new ArrayList<>();
        // AdNative is a singleton: it is initialized here with exampleapp, and runDownloads
        // initializes it again with downloadapp.
        AdNative ads = AdNative.getInstance();
        ads.init(this, "exampleapp", new AdNativeListener() {
            @Override
            public void onAdRecieved(String msg, NativeAdInfo info) {
                received.add(info);
                ExampleHost.print("native", "onAdRecieved #" + info.getIndex() + ": " + info.getTitle() + " / " + info.getText()
                        + ", image " + info.getImage_url() + ", logo " + info.getLogo() + ", icon " + info.getIcon()
                        + ", act " + info.getAct() + ", target " + info.getLpg());
            }

            @Override
            public void onAdFailed(String reason) {
                ExampleHost.print("native", "onAdFailed " + reason);
            }
        });
        // Requested image size; the width and height printed after the download show what came
        // back.
        ads.setLoadImageSize(600, 300);
        // The round number doubles as the expected ad count: round 2 waits until received.size()
        // is 2 and uses received.get(1).
        for (int count = 1; count <= 2; count++) {
            final int loaded = count;
            ads.loadAdNativeData();
            runLooperUntil(() -> received.size() == loaded);
            NativeAdInfo info = received.get(loaded - 1);
            final Bitmap[] image = new Bitmap[1];
            // The callback fills a one-element array, because a lambda can only capture
            // effectively final locals.
            ImageLoader.getInstance().init(this).downloadImage(info.getImage_url(), (bitmap, url) -> image[0] = bitmap);
            runLooperUntil(() -> image[0] != null);
            ExampleHost.print("native", "image loaded: " + image[0].getWidth() + "x" + image[0].getHeight());
            ads.onDisplay(info.getIndex());
            // Drains every activity started so far, so the peek below sees only the one the tap
            // starts.
            while (shadowOf(getApplication()).getNextStartedActivity() != null) {
                // what the other parts opened
            }
            ads.setOnClickListener(info.getIndex(), 100f, 120f, 102f, 121f);
            // peek waits without consuming, so the get in the print still finds the landing
            // intent.
            runLooperUntil(() -> shadowOf(getApplication()).peekNextStartedActivity() != null);
            ExampleHost.print("native", "landing page opened: " + shadowOf(getApplication()).getNextStartedActivity().getStringExtra("url"));
        }
        // Waits until exactly two click hits with the exampleapp-feed- prefix are recorded, one
        // for each round's tap.
        runLooperUntil(() -> StandInServer.hits("/track/click?ad=exampleapp-feed-").size() == 2);
        for (String hit : StandInServer.HITS.subList(seen, StandInServer.HITS.size())) {
            ExampleHost.print("splash and native", "stand-in recorded: " + hit);
        }
    }

    /**
     * The rewarded video and the interstitial: loads and plays a video (the player's part, prepared,
     * a second played and the end, goes through Robolectric's media shadows), then loads and shows
     * an interstitial (the page's part is played as its WebView would).
     */
    void runVideoAndInterstitial() throws Exception {
        int seen = StandInServer.HITS.size();
        // init returns the manager, so one chained call builds it with its listener.
        VideoAdManager videos = VideoAdManager.getInstance().init(this, "exampleapp", new VideoAdListener() {
            @Override
            public void onVideoAdReady() {
                ExampleHost.print("video", "onVideoAdReady");
            }

            @Override
            public void onVideoAdFailed(String message) {
                ExampleHost.print("video", "onVideoAdFailed " + message);
            }

            @Override
            public void onVideoAdStart() {
                ExampleHost.print("video", "onVideoAdStart");
            }

            @Override
            public void onVideoAdProgress(int currentTime, int totalTime) {
                ExampleHost.print("video", "onVideoAdProgress " + currentTime + "/" + totalTime);
            }

            @Override
            public void onVideoAdComplete() {
                ExampleHost.print("video", "onVideoAdComplete");
            }

            @Override
            public void onVideoAdClose() {
                ExampleHost.print("video", "onVideoAdClose");
            }
        });
        videos.loadVideoAd();
        runLooperUntil(videos::isVideoReady);
        videos.playVideoAd();
        // playVideoAd asks for InterstitialAdActivity; Robolectric does not launch it, so the
        // intent is taken from this activity's started list and the activity is built from it.
        Activity player = Robolectric.buildActivity(InterstitialAdActivity.class, shadowOf(this).getNextStartedActivity()).setup().get();
        View root = player.getWindow().getDecorView();
        VideoView video = find(root, VideoView.class);
        ExampleHost.print("video", "playing " + shadowOf(video).getVideoPath());
        // The media shadows fire nothing on their own: prepared is called with a null player, the
        // duration is set to 3000, the position seeks to 1000, and one second is idled. The code
        // then waits for a /track/pt? hit.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        shadowOf(video).setDuration(3000);
        video.seekTo(1000);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        runLooperUntil(() -> !StandInServer.hits("/track/pt?").isEmpty());
        // Completion is also fired by hand; idling afterward lets the end card's WebView get its
        // HTML before it is printed.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        shadowOf(Looper.getMainLooper()).idle();
        ExampleHost.print("video", "end card: " + shadowOf(find(root, WebView.class)).getLastLoadDataWithBaseURL().data);
        // The close control is found by its tag closebutton, not by type.
        root.findViewWithTag("closebutton").performClick();

        final List<String> ready = new ArrayList<>();
        InterstitialAd interstitial = new InterstitialAd(this, "exampleapp", new InterstitialAdListener() {
            @Override
            public void onInterstitialAdReady() {
                ready.add("ready");
                ExampleHost.print("interstitial", "onInterstitialAdReady");
            }

            @Override
            public void onInterstitialAdShow() {
                ExampleHost.print("interstitial", "onInterstitialAdShow");
            }

            @Override
            public void onInterstitialAdClick() {
                ExampleHost.print("interstitial", "onInterstitialAdClick");
            }

            @Override
            public void onInterstitialAdClose() {
                ExampleHost.print("interstitial", "onInterstitialAdClose");
            }

            @Override
            public void onInterstitialAdFailed(String message) {
                ExampleHost.print("interstitial", "onInterstitialAdFailed " + message);
            }
        });
        interstitial.loadInterstitialAd();
        runLooperUntil(() -> !ready.isEmpty());
        interstitial.showInterstitialAd();
        // Same launch pattern as the video: the started intent is built into the activity by hand.
        Activity shown = Robolectric.buildActivity(InterstitialAdActivity.class, shadowOf(this).getNextStartedActivity()).setup().get();
        root = shown.getWindow().getDecorView();
        WebView page = find(root, WebView.class);
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        ExampleHost.print("interstitial", "page: " + html);
        // Progress 100 tells the chrome client the page is loaded.
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        JavaScriptInterface wzad = (JavaScriptInterface) shadowOf(page).getJavascriptInterface("wzad");
        // The show URL comes from the page's wzad.setShowUrl call, or none when the page has none;
        // the same string is used at the end to wait for its hit.
        Matcher show = Pattern.compile("wzad.setShowUrl\\('([^']*)'\\)").matcher(html);
        String imp = show.find() ? show.group(1) : "none";
        wzad.setShowUrl(imp);
        Matcher click = Pattern.compile("wzad.adWebClick\\('([^']*)'\\)").matcher(html);
        if (click.find()) {
            wzad.adWebClick(click.group(1));
            ExampleHost.print("interstitial", "landing page opened: " + shadowOf(this).getNextStartedActivity().getStringExtra("url"));
        }
        // Five seconds pass before the first ImageButton in the tree is clicked to close the ad.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        find(root, ImageButton.class).performClick();
        runLooperUntil(() -> !StandInServer.hits(imp).isEmpty());
        for (String hit : StandInServer.HITS.subList(seen, StandInServer.HITS.size())) {
            ExampleHost.print("video and interstitial", "stand-in recorded: " + hit);
        }
    }

    /** The first view of that kind in the tree under view, depth first. */
    private static <T extends View> T find(View view, Class<T> kind) {
        // The view itself is checked before its children, so a matching root is returned as is.
        if (kind.isInstance(view)) {
            return kind.cast(view);
        }
        // The instanceof test sits in the loop condition, so a leaf view ends the loop at once;
        // null comes back when nothing in the tree matches.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), kind);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Landing page and downloads: a native ad whose target is an APK is tapped. The system's part is
     * played through Robolectric's shadows: it runs the download service (on mobile data, so the
     * download waits for the user's yes), then installs the app; the notices and the stand-in's
     * tracker hits are printed.
     */
    void runDownloads() throws Exception {
        // The hit count at entry, so only this method's hits are printed at the end.
        int seen = StandInServer.HITS.size();
        final List<NativeAdInfo> received = new ArrayList<>();
        AdNative ads = AdNative.getInstance();
        ads.init(this, "downloadapp", new AdNativeListener() {
            @Override
            public void onAdRecieved(String msg, NativeAdInfo info) {
                received.add(info);
            }

            @Override
            public void onAdFailed(String reason) {
                ExampleHost.print("downloads", "onAdFailed " + reason);
            }
        });
        // Loads up to four ads and stops once the last one received has a target containing .apk;
        // for example, if the second is an APK the loop ends with two. If none of the four is, the
        // fourth is used anyway.
        for (int count = 1; count <= 4 && (received.isEmpty() || !received.get(received.size() - 1).getLpg().contains(".apk")); count++) {
            final int loaded = count;
            ads.loadAdNativeData();
            runLooperUntil(() -> received.size() == loaded);
        }
        NativeAdInfo apk = received.get(received.size() - 1);
        // Cleared so that getNextStartedService returns the service the tap starts.
        shadowOf(getApplication()).clearStartedServices();
        ads.setOnClickListener(apk.getIndex(), 100f, 120f, 102f, 121f);
        Intent download = shadowOf(getApplication()).getNextStartedService();
        // The service intent carries the download record id as the long extra id, or -1 if it is
        // missing; the record gives the package name.
        long id = download.getLongExtra("id", -1);
        ExampleHost.print("downloads", "tapped " + apk.getLpg() + ": download record " + id + " for "
                + DatabaseUtils.getRecordById(this, id).getPkgName() + ", service started");
        // The first start command uses start id 1; the restart after the user's yes uses id 2.
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        ExampleHost.print("downloads", "notice: " + notice());
        // Building NetworkChangeActivity from the intent the service started shows the question as
        // an AlertDialog.
        Intent ask = shadowOf(getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(NetworkChangeActivity.class, ask).setup();
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        ExampleHost.print("downloads", "asked: " + shadowOf(question).getMessage());
        // Cleared again so the service started by the positive button is the next one returned.
        shadowOf(getApplication()).clearStartedServices();
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        service.withIntent(shadowOf(getApplication()).getNextStartedService()).startCommand(0, 2);
        // Waits up to ten seconds for the notice text to contain that string, then prints the
        // notice and the intent its contentIntent holds.
        runLooperUntil(() -> notice().contains("点击请安装"));
        ExampleHost.print("downloads", "notice: " + notice() + ", tap opens " + shadowOf(
                shadowOf(getSystemService(NotificationManager.class)).getNotification(NotificationUtils.NOTIFICATION_ID).contentIntent).getSavedIntent());

        // the user installs the app: the system adds the package, with its launcher activity
        String pkg = DatabaseUtils.getRecordById(this, id).getPkgName();
        PackageInfo installed = new PackageInfo();
        installed.packageName = pkg;
        shadowOf(getPackageManager()).installPackage(installed);
        // pkg.Main only has to exist with a MAIN/LAUNCHER filter so a lookup of the package's
        // launcher activity finds something to start.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(getPackageManager()).addIntentFilterForActivity(main, launcher);
        // The PACKAGE_ADDED broadcast carries a package: URI; the code then waits for an appactive
        // hit for downloadapp.
        sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        runLooperUntil(() -> !StandInServer.hits("/track/appactive?ad=downloadapp-").isEmpty());
        ExampleHost.print("downloads", "notice: " + notice() + "; launched " + shadowOf(getApplication()).getNextStartedActivity());
        for (String hit : StandInServer.HITS.subList(seen, StandInServer.HITS.size())) {
            ExampleHost.print("downloads", "stand-in recorded: " + hit);
        }
    }

    /** The download service's notice now: its title and text. */
    private String notice() {
        // getNotification gives null when nothing is posted under NOTIFICATION_ID, and null prints
        // as none.
        Notification notice = shadowOf(getSystemService(NotificationManager.class)).getNotification(NotificationUtils.NOTIFICATION_ID);
        return notice == null ? "none" : notice.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                + notice.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    /** Plays the main thread until the condition holds (ten seconds at most). */
    private static void runLooperUntil(Callable<Boolean> condition) throws Exception {
        // The condition is checked before each idle, so it returns at once if it already holds.
        // After ten seconds of wall time it returns without an error and the caller carries on.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // The 10 ms sleep gives background threads time to post work between idles.
            Thread.sleep(10);
        }
    }
}
