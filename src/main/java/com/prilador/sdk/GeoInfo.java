package com.prilador.sdk;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import com.prilador.sdk.utils.AdStateStore;
import com.prilador.sdk.utils.SDKLog;

import org.json.JSONObject;

/**
 * The device's location as the ad requests send it: the last saved fix at first, then the fix the
 * LocationUpdateListener takes once per process when the config enables location.
 */
public class GeoInfo {
    /**
     * Every ad request sends this one object, as it stands when that request is serialized.
     */
    public static JSONObject loc = new JSONObject();
    private static LocationManager locationManager;
    private static LocationUpdateListener listener;

    static synchronized void initGeoInfo(Context context) {
        AdStateStore store = AdStateStore.getInstance(context);
        try {
            // The saved fix is used only while loc is still empty and a latitude was saved. A
            // later call never overwrites loc.
            if (loc.length() == 0 && !store.getLtd().isEmpty()) {
                loc.put("ltd", Double.parseDouble(store.getLtd()));
                loc.put("lgd", Double.parseDouble(store.getLgd()));
                loc.put("addr", "");
            }
        } catch (Exception e) {
            SDKLog.e("GeoInfo", "bad saved location " + e);
        }
        // Registers at most once per process, since listener stays set. enablelbs must be Boolean
        // TRUE: a missing or other value leaves updates off.
        if (listener != null || !Boolean.TRUE.equals(ConfigureModule.getConfigureData("", "enablelbs"))) {
            return;
        }
        // Set before registering, so when registering throws, later calls still return above and
        // never try again.
        listener = new LocationUpdateListener(context.getApplicationContext());
        try {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // With 0 ms and 0 m, every network fix is delivered, on the main thread.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, listener,
                    Looper.getMainLooper());
        } catch (Exception e) {
            // no location permission or provider: the requests go without a new fix
            SDKLog.e("GeoInfo", "no location updates: " + e);
        }
    }

    /**
     * Leaves listener set, so a later initGeoInfo does not register again.
     */
    static synchronized void unregister() {
        if (locationManager != null && listener != null) {
            locationManager.removeUpdates(listener);
        }
    }
}
