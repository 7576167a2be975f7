package com.prilador.sdk.api;

import android.content.Context;

import com.prilador.sdk.utils.SDKLog;

import java.util.HashSet;
import java.util.Set;

/** The app's sign-in to the ad SDK: it notes which of its slots have been signed in. */
public class UniplayAdAPI {
    private static final UniplayAdAPI instance = new UniplayAdAPI();
    private final Set<String> signedIn = new HashSet<String>();

    public static UniplayAdAPI getInstance() {
        return instance;
    }

    /**
     * Synchronized because the HashSet may be reached from several threads.
     */
    public synchronized void signIn(Context context, String appId, String slotId) {
        // add is false for a pair already signed in, so each app and slot is logged once per
        // process.
        if (signedIn.add(appId + "/" + slotId)) {
            SDKLog.i("signed in " + context.getPackageName() + " app " + appId + " slot " + slotId);
        }
    }
}
