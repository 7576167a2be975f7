/*
 * Stand-in for the analytics client (not the real SDK): hands out one Tracker per config key.
 * The trackers keep and log what they are given instead of sending it anywhere.
 */
package com.xiaomi.analytics;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Analytics {
    private static Analytics sInstance;
    private final Map<String, Tracker> trackers = new ConcurrentHashMap<>();
    private boolean debug;

    public static synchronized Analytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Analytics();
        }
        return sInstance;
    }

    public void setDebugOn(boolean debug) {
        this.debug = debug;
    }

    public Tracker getTracker(String configKey) {
        Tracker tracker = trackers.get(configKey);
        if (tracker == null) {
            tracker = new Tracker(configKey);
            trackers.put(configKey, tracker);
        }
        return tracker;
    }
}
