/*
 * Reads the screen metrics and builds the device JSON object that ad requests send, and adds
 * day-of-year and UTF-8 file read and write helpers. initDeviceInfo must run before the static
 * fields are read; until then they are zero or null.
 */
package com.prilador.sdk;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.prilador.sdk.utils.NetworkStatus;
import com.prilador.sdk.utils.SDKLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

/** The device as the ad requests describe it, its screen, and file helpers. */
public class DeviceInfo {
    public static JSONObject device;
    public static int densityDpi;
    public static float density;
    public static int screenWidth;
    public static int screenHeight;

    /**
     * The metrics are set before the try, so they keep their new values even when building the
     * JSON object fails.
     */
    static void initDeviceInfo(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        densityDpi = dm.densityDpi;
        density = dm.density;
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        try {
            NetworkStatus network = NetworkStatus.getInstance(context);
            JSONObject info = new JSONObject();
            info.put("os", "android");
            info.put("osv", Build.VERSION.RELEASE);
            info.put("make", Build.MANUFACTURER);
            info.put("model", Build.MODEL);
            info.put("sw", screenWidth);
            info.put("sh", screenHeight);
            info.put("dpi", densityDpi);
            info.put("lang", Locale.getDefault().getLanguage());
            // Wi-Fi wins when both report connected; "none" when neither does.
            info.put("net", network.isWifiConnected() ? "wifi" : network.isConnected() ? "mobile" : "none");
            // Assigned only after every put has succeeded, so a failure leaves the previous
            // object, or null on the first call.
            device = info;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Today's day of the year. */
    public static int getToday() {
        // 1 to 366 in the default time zone; it drops back to 1 at the new year.
        return Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
    }

    /** The file's text, "" when it can't be read. */
    public static String readStringFromFile(File file) {
        try {
            FileInputStream in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                // End of stream: the loop stops, and a file shorter than its first reported length
                // gives only the bytes read.
                if (n < 0) {
                    break;
                }
                read += n;
            }
            in.close();
            return new String(data, 0, read, "utf-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Replaces the file's contents; a null text throws inside the try and returns false.
     */
    public static boolean writeStringToFile(File file, String text) {
        try {
            FileOutputStream out = new FileOutputStream(file);
            out.write(text.getBytes("utf-8"));
            out.close();
            return true;
        } catch (Exception e) {
            SDKLog.e("DeviceInfo", "can't write " + file + ": " + e);
            return false;
        }
    }
}
