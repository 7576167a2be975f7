package com.example.host;

import android.app.Activity;
import android.os.Bundle;

import com.lanreLio.BasePayAgent;
import com.lanreLio.PayAgents.AliPayAgent;
import com.lanreLio.PayAgents.MiAgent;
import com.lanreLio.PayParams;
import com.miui.zeus.utils.cache.FileCache;
import com.miui.zeus.utils.track.AdTracker;
import com.miui.zeus.utils.track.TrackType;
import com.xiaomi.analytics.Tracker;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import standin.PaySignServer;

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

    /** The pay agents: init both and pay for an item with each; the latch counts down as each result comes back. */
    CountDownLatch runPay() throws Exception {
        PaySignServer.start();
        CountDownLatch done = new CountDownLatch(3);
        BasePayAgent[] agents = {new MiAgent(), new AliPayAgent()};
        for (BasePayAgent agent : agents) {
            ExampleHost.print("pay", agent.getClass().getSimpleName() + " init: " + agent.init(this));
        }
        int[][] items = {{0, 1, 600}, {0, 2, 3000}, {1, 2, 3000}};
        for (int[] item : items) {
            BasePayAgent agent = agents[item[0]];
            agent.pay(this, new PayParams(item[1], item[2], "player-1", params -> {
                ExampleHost.print("pay", agent.getClass().getSimpleName() + " item " + params.getPayId() + " (" + params.getPayCode()
                        + ", " + params.getPayDesc() + ", " + params.getPayPrice() + " fen): result " + params.getPayResult());
                done.countDown();
            }));
        }
        return done;
    }
}
