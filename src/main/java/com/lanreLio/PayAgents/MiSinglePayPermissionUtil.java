package com.lanreLio.PayAgents;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/** Asks for the permissions that HyDJ's pay needs and the app doesn't have yet. */
public class MiSinglePayPermissionUtil {
    private static final int REQUEST_CODE = 106;
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static void checkAndRequestPermissions(Activity act) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (act.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            act.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        }
    }
}
