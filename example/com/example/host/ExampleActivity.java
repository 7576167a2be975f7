package com.example.host;

import android.app.Activity;
import android.os.Bundle;

import com.miui.zeus.utils.cache.FileCache;
import com.miui.zeus.utils.track.AdTracker;
import com.miui.zeus.utils.track.TrackType;
import com.xiaomi.analytics.Tracker;

import java.io.File;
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
}
