/*
 * Each location fix it receives replaces GeoInfo.loc with a new object holding ltd, lgd and an
 * empty addr. The latitude and longitude are also stored as strings in AdStateStore. After saving,
 * it calls GeoInfo.unregister.
 */
package com.prilador.sdk;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.prilador.sdk.utils.AdStateStore;

import org.json.JSONObject;

final class LocationUpdateListener implements LocationListener {

    final Context context;

    LocationUpdateListener(Context context) {
        this.context = context;
    }

    @Override
    public void onLocationChanged(Location location) {

        try {
            // A new object is assigned before the puts, so if a put throws, GeoInfo.loc is left
            // partly filled and nothing is saved to AdStateStore.
            GeoInfo.loc = new JSONObject();
            GeoInfo.loc.put("ltd", location.getLatitude());
            GeoInfo.loc.put("lgd", location.getLongitude());
            GeoInfo.loc.put("addr", "");
            AdStateStore.getInstance(context).saveLtd(String.valueOf(location.getLatitude()));
            AdStateStore.getInstance(context).saveLgd(String.valueOf(location.getLongitude()));
            GeoInfo.unregister();
        } catch (Exception e) {

        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

}
