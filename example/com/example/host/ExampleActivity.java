package com.example.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.miui.zeus.utils.cache.FileCache;
import com.miui.zeus.utils.track.AdTracker;
import com.miui.zeus.utils.track.TrackType;
import com.norneVio.ADAgents.R;
import com.prilador.sdk.AdListener;
import com.prilador.sdk.AdView;
import com.prilador.sdk.JavaScriptInterface;
import com.xiaomi.analytics.Tracker;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInAdServer;
import standin.StandInServer;

/** The example host's Activity: it calls the bundle's parts the way a game would and prints what comes back. */
public class ExampleActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /** The ad-network utilities: a file cache and the trackers. */
    void runUtilities() throws Exception {
        FileCache cache = new FileCache(new File(getCacheDir(), "zeus").getPath(), 10);
        cache.putBytes("http://cdn.example/banner.png", "png bytes".getBytes());
        ExampleHost.print("utilities", "cached path: " + cache.get("http://cdn.example/banner.png"));
        AdTracker.trackEvent(TrackType.VIEW, "banner_show", "mimosdk_banner", Collections.singleton("http://monitor.example/view"));
        Map<String, String> params = new HashMap<>();
        params.put("e", "CLICK");
        params.put("pos", "bottom");
        AdTracker.trackMap("game_stats", getPackageName(), params);
        for (String tracked : Tracker.TRACKED) {
            ExampleHost.print("utilities", "tracked: " + tracked);
        }
    }

    /**
     * The banner: an AdView from the layout shows the stand-in ad server's ad; the page's part (page
     * finished, its wzad.adWebClick call, its link) is played the way the WebView would.
     */
    void runBanner() throws Exception {
        StandInAdServer.register();
        setContentView(R.layout.example_banner);
        AdView banner = findViewById(R.id.banner);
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

        Field field = AdView.class.getDeclaredField("activeWebView");
        field.setAccessible(true);
        WebView page = (WebView) field.get(banner);
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        WebViewClient client = shadowOf(page).getWebViewClient();
        client.onPageFinished(page, "about:blank");
        ExampleHost.print("banner", "page finished: " + html);
        Matcher click = Pattern.compile("wzad.adWebClick\\('([^']*)'\\)").matcher(html);
        if (click.find()) {
            ((JavaScriptInterface) shadowOf(page).getJavascriptInterface("wzad")).adWebClick(click.group(1));
            ExampleHost.print("banner", "landing page opened: " + shadowOf(this).getNextStartedActivity().getStringExtra("url"));
        }
        Matcher link = Pattern.compile("href=\"([^\"]*)\"").matcher(html);
        if (link.find()) {
            client.onPageStarted(page, link.group(1), null);
            ExampleHost.print("banner", "link opened: " + shadowOf(this).getNextStartedActivity().getStringExtra("url"));
        }
        runLooperUntil(() -> StandInServer.hits("/track/click").size() >= 2);
        for (String hit : StandInServer.HITS) {
            ExampleHost.print("banner", "stand-in recorded: " + hit);
        }
    }

    /** Plays the main thread until the condition holds (ten seconds at most). */
    private static void runLooperUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
