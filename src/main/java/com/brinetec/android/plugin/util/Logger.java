package com.brinetec.android.plugin.util;

import android.util.Log;

public final class Logger {
    private static final String TAG = "BrinetecPlugin";

    private Logger() {
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
