package com.example.host;

import android.app.Activity;
import android.os.Bundle;

import com.miui.zeus.utils.cache.FileCache;
import com.miui.zeus.utils.track.AdTracker;
import com.miui.zeus.utils.track.TrackType;
import com.norneVio.ADAgents.MiAgent;
import com.norneVio.ADAgents.MiNativeAgent;
import com.norneVio.ADManager;
import com.norneVio.ADParam;
import com.norneVio.ADSourceParam;
import com.xiaomi.analytics.Tracker;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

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
     * The ad-network agents: both start the Mimo SDK stand-in (the second while the first start is
     * pending), then load and open a banner, an interstitial and a video each; waitForAds lets the
     * SDK's callbacks come in.
     */
    void runMiAgents(Runnable waitForAds) {
        MiAgent mi = new MiAgent();
        MiNativeAgent miNative = new MiNativeAgent();
        mi.init(this);
        miNative.init(this);
        ADSourceParam source = new ADSourceParam("2882303761517411490");
        mi.loadAdSource(source);
        miNative.loadAdSource(source);
        waitForAds.run();

        ADParam banner = new ADParam(1, "banner-pos");
        ADParam plaque = new ADParam(2, "plaque-pos");
        ADParam video = new ADParam(3, "video-pos");
        ADParam nativeBanner = new ADParam(4, "native-banner-pos");
        ADParam nativePlaque = new ADParam(5, "native-plaque-pos");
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
        for (String stat : ADManager.getInstance().getStats()) {
            ExampleHost.print("mi agents", "stat (id type result): " + stat);
        }
    }
}
