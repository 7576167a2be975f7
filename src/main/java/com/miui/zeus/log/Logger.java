package com.miui.zeus.log;

import android.util.Log;

public final class Logger {
    private static final String PREFIX = "MimoSdk-";

    private Logger() {
    }

    public static String getTag(String tag) {
        return PREFIX + tag;
    }

    public static void d(String tag, String msg) {
        Log.d(getTag(tag), msg);
    }

    public static void i(String tag, String msg) {
        Log.i(getTag(tag), msg);
    }

    public static void w(String tag, String msg) {
        Log.w(getTag(tag), msg);
    }
}
