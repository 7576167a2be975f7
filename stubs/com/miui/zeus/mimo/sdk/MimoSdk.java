/*
 * Stand-in for the Mimo ad SDK's entry point (not the real SDK, an ad service that is not rebuilt):
 * init answers its listener on the main thread, starting the SDK when an app id is given and failing
 * when none is; isSdkReady tells whether a start succeeded.
 */
package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.miui.zeus.mimo.sdk.api.IMimoSdkListener;

public final class MimoSdk {
    private static volatile boolean sReady;

    private MimoSdk() {
    }

    public static void init(Context context, final String appId, String appKey, String appToken, final IMimoSdkListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(appId)) {
                listener.onSdkInitFailed();
            } else {
                sReady = true;
                listener.onSdkInitSuccess();
            }
        });
    }

    public static boolean isSdkReady() {
        return sReady;
    }
}
