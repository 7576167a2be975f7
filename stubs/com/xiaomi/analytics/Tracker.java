/*
 * Stand-in for the analytics client's tracker (not the real SDK): keeps every tracked action in
 * TRACKED, as "configKey appId action [idType]", and logs it.
 */
package com.xiaomi.analytics;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Tracker {
    public static final List<String> TRACKED = new CopyOnWriteArrayList<>();
    private final String configKey;

    Tracker(String configKey) {
        this.configKey = configKey;
    }

    public void track(String appId, Action action) {
        keep(configKey + " " + appId + " " + action);
    }

    public void track(String appId, Action action, LogEvent.IdType idType) {
        keep(configKey + " " + appId + " " + action + " " + idType);
    }

    private static void keep(String entry) {
        TRACKED.add(entry);
        Log.i("Analytics", entry);
    }
}
