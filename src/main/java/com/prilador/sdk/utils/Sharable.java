package com.prilador.sdk.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands an object to an activity in the same process through an Intent: the object stays here
 * under its key, and only the key is written to the Parcel.
 */
public class Sharable implements Parcelable {
    public static final Parcelable.Creator<Sharable> CREATOR = new SharableCreator();
    /**
     * Static and held only in memory, so obj() answers only in this process; elsewhere the key
     * finds nothing and obj() returns null.
     */
    private static final Map<String, Object> shared = new HashMap<String, Object>();
    private final String key;

    /**
     * A second Sharable with the same key replaces the stored object for every holder of that key.
     */
    public Sharable(Object obj, String key) {
        this.key = key;
        synchronized (shared) {
            shared.put(key, obj);
        }
    }

    /**
     * Used by CREATOR; reads back only the key that writeToParcel wrote.
     */
    Sharable(Parcel source) {
        key = source.readString();
    }

    public Object obj() {
        synchronized (shared) {
            return shared.get(key);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
    }
}
