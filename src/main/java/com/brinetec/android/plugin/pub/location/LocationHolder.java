package com.brinetec.android.plugin.pub.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/** The device's last known position, as the pay page asks for it. */
public final class LocationHolder {
    private static final LocationHolder INSTANCE = new LocationHolder();
    public double latitude;
    public double longitude;

    private LocationHolder() {
    }

    public static LocationHolder getInstance() {
        return INSTANCE;
    }

    /** Takes the newest last known position of the enabled providers; keeps the old one if there is none or it is refused. */
    public void update(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
        } catch (SecurityException e) {
            return;
        }
        if (newest != null) {
            latitude = newest.getLatitude();
            longitude = newest.getLongitude();
        }
    }
}
