package com.example.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.miui.zeus.utils.cache.FileCache;
import com.miui.zeus.utils.track.AdTracker;
import com.miui.zeus.utils.track.TrackType;
import com.prilador.sdk.AdManager;
import com.prilador.sdk.ConfigureModule;
import com.prilador.sdk.report.ReportRule;
import com.xiaomi.analytics.Tracker;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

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

    /** The ad SDK's core: the remote config from the stand-in ad server, and a tracker it records. */
    void runAdSdk() throws Exception {
        StandInAdServer.register();
        AdManager.getInstance().initAdManager(this, "exampleapp");
        ExampleHost.print("ad sdk", "banner refresh before the config: " + ConfigureModule.getConfigureData("banner", "intervaltime") + " s");
        runLooperUntil(() -> !StandInServer.hits("/phone/config.php").isEmpty()
                && ConfigureModule.getConfigureData("banner", "intervaltime").equals(StandInAdServer.INTERVAL));
        ExampleHost.print("ad sdk", "banner refresh from the config: " + ConfigureModule.getConfigureData("banner", "intervaltime") + " s");
        final String[] sent = new String[1];
        new ReportRule.Builder().url("http://" + StandInAdServer.HOST + "/track/example?t=__TMS__").sendTypeId(523)
                .setRequestListener(url -> sent[0] = url).build().sendReportTrack();
        runLooperUntil(() -> sent[0] != null);
        for (String hit : StandInServer.HITS) {
            ExampleHost.print("ad sdk", "stand-in recorded: " + hit);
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
