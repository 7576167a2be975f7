/*
 * Robolectric tests of AdActivity, the page an ad click opens: a WebView as child 0 of rootLayout
 * and a close button as child 1. landing() builds the launching Intent with the page URL, a
 * back-key hold time "st", a download count "dtimes", the ad type and tracker lists. Tests then
 * call the page's WebViewClient and WebChromeClient directly, and check the activities and
 * services started and whether the activity is finishing. SdkTestSupport.setUp runs before each
 * test.
 */
package com.prilador.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prilador.sdk.utils.DatabaseUtils;
import com.prilador.sdk.utils.Record;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInAdServer;
import standin.StandInDownloads;

@RunWith(RobolectricTestRunner.class)
public class AdActivityTest {
    private static final String LANDING = "http://" + StandInAdServer.HOST + "/landing?ad=page-1";
    private Application app;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    /** The landing page as a banner or native click opens it, with the ad's download trackers. */
    static Intent landing(String url, String adType) {
        // st = 3 and dtimes = 2 are the values later checked: back closes the page only after 3
        // seconds, and the download Intent carries dtimes 2.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdActivity.class).putExtra("url", url)
                .putExtra("st", 3).putExtra("dtimes", 2).putExtra(ParserTags.ad_type, adType);
        // Each tracker URL ends with the ad type, so a stored record's installsucc can be matched
        // to the Intent it came from.
        String track = "http://" + StandInAdServer.HOST + "/track/";
        intent.putExtra("downsucc ", new ArrayList<>(Arrays.asList(track + "downsucc?ad=" + adType)));
        intent.putExtra("installsucc", new ArrayList<>(Arrays.asList(track + "installsucc?ad=" + adType)));
        return intent.putExtra("appactive", new ArrayList<>(Arrays.asList(track + "appactive?ad=" + adType)));
    }

    static WebView webView(AdActivity activity) {
        // Depends on the WebView being the first child of rootLayout.
        return (WebView) activity.rootLayout.getChildAt(0);
    }

    @Test
    public void showsThePageWithACloseButtonAndLetsBackCloseAfterStSeconds() {
        AdActivity activity = Robolectric.buildActivity(AdActivity.class, landing(LANDING, "banner")).setup().get();
        assertEquals(LANDING, shadowOf(webView(activity)).getLastLoadedUrl());
        // The page and its close button.
        assertEquals(2, activity.rootLayout.getChildCount());

        // the back key is held for st (3) seconds, then closes the page
        back(activity);
        // After 2 of the 3 seconds, back still does nothing; one more second of looper time
        // reaches st, and the next back finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        back(activity);
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        back(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPageAskingForTheLocationIsNotGrantedIt() {
        AdActivity activity = Robolectric.buildActivity(AdActivity.class, landing(LANDING, "banner")).setup().get();
        List<String> answers = new ArrayList<>();
        // The prompt is invoked by hand with a callback that records its arguments; exactly one
        // answer comes, for the same origin, with allow and retain both false.
        shadowOf(webView(activity)).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://" + StandInAdServer.HOST,
                (origin, allow, retain) -> answers.add(origin + " " + allow + " " + retain));
        assertEquals(Arrays.asList("http://" + StandInAdServer.HOST + " false false"), answers);
    }

    /**
     * Sends a down and an up event, as a real key press does.
     */
    private static void back(AdActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void closingAnInterstitialsPageCallsItsCloseCallback() {
        // A one-element array, so the anonymous listener can set it.
        final boolean[] closed = {false};
        InterstitialAd.defaultListener = new InterstitialAdListener() {
            public void onInterstitialAdReady() {
            }

            public void onInterstitialAdShow() {
            }

            public void onInterstitialAdClick() {
            }

            public void onInterstitialAdClose() {
                closed[0] = true;
            }

            public void onInterstitialAdFailed(String message) {
            }
        };
        // The ad type "interst" ties this page to the static InterstitialAd.defaultListener: a
        // click on the close button calls onInterstitialAdClose, finishes the activity and leaves
        // defaultListener null.
        AdActivity activity = Robolectric.buildActivity(AdActivity.class, landing(LANDING, "interst")).setup().get();
        activity.rootLayout.getChildAt(1).performClick();
        assertTrue(closed[0]);
        assertTrue(activity.isFinishing());
        assertNull(InterstitialAd.defaultListener);
    }

    @Test
    public void anApkLinkOrADownloadStoresTheRecordAndStartsTheDownloadWithItsCount() {
        String apk = StandInDownloads.apkUrl("page-2");
        AdActivity activity = Robolectric.buildActivity(AdActivity.class, landing(LANDING, "banner")).setup().get();
        WebView page = webView(activity);
        // An APK link finishes the activity and starts DownloadService with action "b", the page's
        // dtimes and the id of the record it stored.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, apk);
        assertTrue(activity.isFinishing());
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        assertEquals("b", download.getStringExtra("action"));
        assertEquals(2, download.getIntExtra("dtimes", 0));
        // The record is read back by the id from the service Intent; it holds the APK URL and the
        // banner Intent's installsucc tracker.
        Record record = DatabaseUtils.getRecordById(app, download.getLongExtra("id", -1));
        assertEquals(apk, record.getUrl());
        assertTrue(record.getInstallsucc().endsWith("installsucc?ad=banner"));

        // a download the page starts goes the same way
        shadowOf(app).clearStartedServices();
        activity = Robolectric.buildActivity(AdActivity.class, landing(LANDING, "banner")).setup().get();
        // The URL is given a suffix so that the assertion proves the record was made from this
        // download's URL.
        activity.onDownloadStart(apk + "&from=page", "", "", "application/vnd.android.package-archive", 100);
        download = shadowOf(app).getNextStartedService();
        assertEquals(apk + "&from=page", DatabaseUtils.getRecordById(app, download.getLongExtra("id", -1)).getUrl());
        assertEquals(2, download.getIntExtra("dtimes", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void otherSchemesGoToTheSystemAndADeepLinkFirst() {
        AdActivity activity = Robolectric.buildActivity(AdActivity.class, landing(LANDING, "banner")).setup().get();
        WebView page = webView(activity);
        WebViewClient client = shadowOf(page).getWebViewClient();
        for (String url : new String[]{"tel:10086", "sms:10086"}) {
            // tel and sms links are taken over (true) and started as ACTION_VIEW with the same
            // data, and the activity keeps running.
            assertTrue(client.shouldOverrideUrlLoading(page, url));
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(url, started.getDataString());
        }
        // a web link stays in the page
        assertFalse(client.shouldOverrideUrlLoading(page, "http://" + StandInAdServer.HOST + "/landing?ad=page-3"));
        assertEquals("http://" + StandInAdServer.HOST + "/landing?ad=page-3", shadowOf(page).getLastLoadedUrl());
        // Neither those schemes nor a web link finish the page.
        assertFalse(activity.isFinishing());

        // an app's own scheme goes to the app that takes it
        handle(Uri.parse("market://details?id=x"));
        // Once an installed app takes the market scheme, the link is started and the page
        // finishes.
        assertTrue(client.shouldOverrideUrlLoading(page, "market://details?id=x"));
        assertEquals("market://details?id=x", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());

        // with a deep link that an app takes, any link opens the app instead
        handle(Uri.parse("game://open/level?id=2"));
        // With a dplink that an installed app takes, even a tel link starts the deep link instead
        // of its own URL.
        activity = Robolectric.buildActivity(AdActivity.class,
                landing(LANDING, "banner").putExtra("dplink", "game://open/level?id=2")).setup().get();
        page = webView(activity);
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tel:10086"));
        assertEquals("game://open/level?id=2", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
    }

    /** The system's part: an installed app takes links of the scheme and host. */
    private void handle(Uri uri) {
        ComponentName taker = new ComponentName("com.example.taker", "com.example.taker.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(uri.getScheme());
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(taker);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(taker, filter);
    }
}
