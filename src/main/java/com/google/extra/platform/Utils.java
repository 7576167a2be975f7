package com.google.extra.platform;

import android.app.ActivityThread;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;

/**
 * The platform's facts about the running app: its name and package, the ids the host sets as
 * meta-data in its manifest (platform.appid, platform.prjid, platform.lsn, platform.mmid), and
 * the device's ids where the app may read them ("" where not).
 */
public class Utils {
    private static Application app() {
        return ActivityThread.currentApplication();
    }

    public static String getAppName() {
        return app().getApplicationInfo().loadLabel(app().getPackageManager()).toString();
    }

    public static String get_package_name() {
        return app().getPackageName();
    }

    public static String get_appid() {
        return metaData("platform.appid");
    }

    public static String get_prjid() {
        return metaData("platform.prjid");
    }

    public static String get_lsn() {
        return metaData("platform.lsn");
    }

    public static String get_mmid() {
        return metaData("platform.mmid");
    }

    public static String get_imei() {
        return phoneId(false);
    }

    public static String get_imsi() {
        return phoneId(true);
    }

    private static String phoneId(boolean subscriber) {
        try {
            TelephonyManager telephony = (TelephonyManager) app().getSystemService(Application.TELEPHONY_SERVICE);
            String id = subscriber ? telephony.getSubscriberId() : telephony.getDeviceId();
            return id != null ? id : "";
        } catch (SecurityException e) {
            return "";
        }
    }

    private static String metaData(String name) {
        try {
            Bundle data = app().getPackageManager()
                    .getApplicationInfo(app().getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = data != null ? data.get(name) : null;
            return value != null ? String.valueOf(value) : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
