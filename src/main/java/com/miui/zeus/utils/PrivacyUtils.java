package com.miui.zeus.utils;

import android.content.Context;

/** The user's privacy choices, kept in the host's shared preferences. */
public final class PrivacyUtils {
    public static final String PREFS = "mimo_privacy";
    public static final String KEY_AGREED = "agreed";
    public static final String KEY_TRACK_ENABLED = "track_enabled";

    private PrivacyUtils() {
    }

    public static boolean isAgreed() {
        Context context = AppEnv.getContext();
        return context != null && context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_AGREED, false);
    }

    public static boolean isTrackEnabled(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_TRACK_ENABLED, true);
    }
}
