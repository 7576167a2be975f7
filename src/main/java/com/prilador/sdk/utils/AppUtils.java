/*
 * Reports whether an app is installed by asking the package manager for its info; a
 * NameNotFoundException is taken to mean it is absent.
 */
package com.prilador.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {
    /** Whether the package is installed on this device. */
    public static boolean isPkgInstalled(Context context, String pkg) {
        // Blank, null or "null" names return false before the package manager is asked.
        if (Utils.stringIsEmpty(pkg)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
