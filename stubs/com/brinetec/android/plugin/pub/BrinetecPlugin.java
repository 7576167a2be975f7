/*
 * Stand-in for the brinetec pay plugin's entry class (billing, not rebuilt): it keeps what the pay page's
 * JS bridge asks of it, a session id for this run of the plugin, a 3DES key, and the page's config and keys
 * in the device's shared preferences. It takes no payment and grants nothing.
 */
package com.brinetec.android.plugin.pub;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.brinetec.android.plugin.crypto.HexUtil;
import com.brinetec.android.plugin.crypto.TripleDes;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.UUID;

public final class BrinetecPlugin {
    private static final String PREFS = "brinetec_plugin";
    private static String sessionId;
    private static byte[] desKey;

    private BrinetecPlugin() {
    }

    /** The id of this run of the plugin; a new one after {@link #exitPlugin}. */
    public static synchronized String getSessionId() {
        if (sessionId == null) {
            sessionId = UUID.randomUUID().toString();
        }
        return sessionId;
    }

    /** The plugin's 24-byte 3DES key, made at random once per process. */
    public static synchronized byte[] getDesKey() {
        if (desKey == null) {
            desKey = new byte[24];
            new SecureRandom().nextBytes(desKey);
        }
        return desKey.clone();
    }

    /** {@code text} encrypted with the plugin's key, as hex. */
    public static String encrypt(String text) throws Exception {
        return HexUtil.bytesToHex(TripleDes.encrypt(getDesKey(), text.getBytes("utf-8")));
    }

    public static JSONObject getConfig(Context context) {
        return read(context, "config");
    }

    public static void saveConfig(Context context, JSONObject config) {
        write(context, "config", config);
    }

    public static JSONObject getKeys(Context context) {
        return read(context, "keys");
    }

    public static void saveKeys(JSONObject keys, Context context) {
        write(context, "keys", keys);
    }

    /** Ends the plugin's run: closes its page and its session. */
    public static synchronized void exitPlugin(Activity activity) {
        sessionId = null;
        activity.finish();
    }

    private static JSONObject read(Context context, String name) {
        try {
            return new JSONObject(prefs(context).getString(name, "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private static void write(Context context, String name, JSONObject value) {
        prefs(context).edit().putString(name, value.toString()).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
