/*
 * Forwards to android.util.Log and passes each message through String.valueOf, so a null message
 * is logged as "null" instead of failing.
 */
package com.prilador.sdk.utils;

import android.util.Log;

/** The SDK's log; one-argument calls log under the SDK's own tag. */
public class SDKLog {
    private static final String TAG = "PriladorSDK";

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    /**
     * Info messages can only use the SDK's default tag.
     */
    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
