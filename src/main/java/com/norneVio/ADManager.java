package com.norneVio;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Keeps the ad stats the agents report: one "id type result" entry per onADTJ call, logged as it comes. */
public class ADManager {
    private static ADManager sInstance;
    private final List<String> stats = new CopyOnWriteArrayList<>();

    public static synchronized ADManager getInstance() {
        if (sInstance == null) {
            sInstance = new ADManager();
        }
        return sInstance;
    }

    public void onADTJ(ADParam adParam, int type, int result) {
        String entry = adParam.getId() + " " + type + " " + result;
        stats.add(entry);
        Log.i("ADManager", entry);
    }

    public List<String> getStats() {
        return stats;
    }
}
