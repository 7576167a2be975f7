package com.prilador.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.prilador.sdk.DeviceInfo;

/**
 * The SDK's saved state, in one SharedPreferences file: per slot kind (b banner, s splash, n
 * native, v video) the count of failed requests in a row and the time of the last failure, the
 * no-ad limits the ad server sent per slot, the config's save day, the last location and the
 * trackers and play times kept for downloads and cached videos.
 */
public class AdStateStore {
    private final SharedPreferences prefs;

    private AdStateStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("uniplay_ad_state", Context.MODE_PRIVATE);
    }

    /** A store over the app's preferences, which Android itself keeps once per process. */
    public static AdStateStore getInstance(Context context) {
        // Holds only the application context, so passing an Activity does not keep it alive.
        return new AdStateStore(context);
    }

    private void putInt(String key, int value) {
        // apply() writes to disk in the background; reads in this process see the value at once.
        prefs.edit().putInt(key, value).apply();
    }

    private void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void saveBcont(int count) {
        putInt("bcont", count);
    }

    public int getBcont() {
        return prefs.getInt("bcont", 0);
    }

    public void saveBtime(String time) {
        putString("btime", time);
    }

    public void saveScont(int count) {
        putInt("scont", count);
    }

    public int getScont() {
        return prefs.getInt("scont", 0);
    }

    public void saveStime(String time) {
        putString("stime", time);
    }

    public void saveNcont(int count) {
        putInt("ncont", count);
    }

    public int getNcont() {
        return prefs.getInt("ncont", 0);
    }

    public void saveNtime(String time) {
        putString("ntime", time);
    }

    public void saveVcont(int count) {
        putInt("vcont", count);
    }

    public int getVcont() {
        return prefs.getInt("vcont", 0);
    }

    public void saveVtime(String time) {
        putString("vtime", time);
    }

    /** The time of the slot kind's last failure (see saveBtime), "" when the last request succeeded. */
    public String getFailTime(String kind) {
        // kind must be "b", "s", "n" or "v" to match the keys the save methods write.
        return prefs.getString(kind + "time", "");
    }

    /** The failures in a row of the slot kind (see getBcont). */
    public int getFailCount(String kind) {
        return prefs.getInt(kind + "cont", 0);
    }

    public void saveNoadnum(String slotId, int noadnum) {
        putInt("noadnum_" + slotId, noadnum);
    }

    public int getNoadnum(String slotId, int defaultValue) {
        return prefs.getInt("noadnum_" + slotId, defaultValue);
    }

    public void saveNoadwait(String slotId, int noadwait) {
        putInt("noadwait_" + slotId, noadwait);
    }

    public int getNoadwait(String slotId, int defaultValue) {
        return prefs.getInt("noadwait_" + slotId, defaultValue);
    }

    public void saveConfigTime() {
        // Saved as DeviceInfo.getToday(); 0 from getConfigTime means never saved.
        putInt("config_day", DeviceInfo.getToday());
    }

    public int getConfigTime() {
        return prefs.getInt("config_day", 0);
    }

    public void saveNativeTime() {
        // Milliseconds since the epoch; 0 from getNativeTime means never saved.
        prefs.edit().putLong("native_time", System.currentTimeMillis()).apply();
    }

    public long getNativeTime() {
        return prefs.getLong("native_time", 0);
    }

    public void saveLtd(String ltd) {
        putString("ltd", ltd);
    }

    public String getLtd() {
        return prefs.getString("ltd", "");
    }

    public void saveLgd(String lgd) {
        putString("lgd", lgd);
    }

    public String getLgd() {
        return prefs.getString("lgd", "");
    }

    /** Install trackers of the download from url, joined by Utils.list2String. */
    public void saveInstallsucc(String url, String trackers) {
        // Keyed by the full URL, so another URL for the same APK gets its own entry.
        putString("installsucc_" + url, trackers);
    }

    /** App-activation trackers of the download from url, joined by Utils.list2String. */
    public void saveAppactive(String url, String trackers) {
        putString("appactive_" + url, trackers);
    }

    /** Remembers a cached video by the MD5 of its URL. */
    public void saveVurlMd5(String md5) {
        String saved = prefs.getString("vurl_md5", "");
        // Commas around both sides match whole entries only: "ab" is not found in "xab,c".
        if (!("," + saved + ",").contains("," + md5 + ",")) {
            putString("vurl_md5", saved.isEmpty() ? md5 : saved + "," + md5);
        }
    }

    /** The cached videos' URL MD5s, null when there are none. */
    public String[] getVurlMd5Array() {
        String saved = prefs.getString("vurl_md5", "");
        // null rather than an empty array, so callers must check for it.
        return saved.isEmpty() ? null : saved.split(",");
    }

    public void savePlayVurlTime(String md5, long time) {
        prefs.edit().putLong("vurl_play_" + md5, time).apply();
    }

    public long getPlayVurlTime(String md5) {
        return prefs.getLong("vurl_play_" + md5, 0);
    }
}
