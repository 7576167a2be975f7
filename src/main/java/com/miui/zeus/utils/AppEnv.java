package com.miui.zeus.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/** The host's application context, set by the host before any tracking class is loaded. */
public final class AppEnv {
    private static Context sContext;

    private AppEnv() {
    }

    public static void setContext(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }

    public static boolean isDebug() {
        return sContext != null && (sContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
