package com.brinetec.android.plugin.util;

import android.content.Context;

/** Looks up the plugin's resources by name, as they are merged into the host's package. */
public final class ResourceUtil {
    private ResourceUtil() {
    }

    public static String getString(Context context, String name) {
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }
}
