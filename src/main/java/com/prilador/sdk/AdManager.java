package com.prilador.sdk;

import android.content.Context;

/**
 * Starts what the ad views need (app and device info, the remote config, the location) and keeps
 * the process's ad counters.
 */
public class AdManager {
    private static final AdManager instance = new AdManager();

    /** When the last splash request went out, 0 after it failed. */
    public static long splashLastUpdate;
    /**
     * These count for this process only and change under the class lock.
     */
    static int requestCount;
    static int responseCount;
    static int receivedCount;
    static int loadedCount;
    static int shownCount;
    static int clickCount;

    public static AdManager getInstance() {
        return instance;
    }

    /**
     * AdSize's fit methods read DeviceInfo's screen fields, which stay 0 until this has run.
     */
    public void initAdManager(Context context, String appId) {
        AppInfo.initAppInfo(context);
        ConfigureModule.initConfigModule(context, appId);
        DeviceInfo.initDeviceInfo(context);
        GeoInfo.initGeoInfo(context);
    }

    static synchronized void trackRequestAd() {
        requestCount++;
    }

    static synchronized void trackAdResponse() {
        responseCount++;
    }

    static synchronized void trackAdReceived() {
        receivedCount++;
    }

    /**
     * This adds to the same counter as trackAdReceived, so a receipt reported through both counts
     * twice.
     */
    static synchronized void onAdReceived() {
        receivedCount++;
    }

    static synchronized void trackAdLoaded() {
        loadedCount++;
    }

    static synchronized void trackAdShown() {
        shownCount++;
    }

    static synchronized void onAdClicked() {
        clickCount++;
    }
}
