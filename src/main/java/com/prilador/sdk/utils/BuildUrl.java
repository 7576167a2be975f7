package com.prilador.sdk.utils;

import java.net.URLEncoder;

/** URLs the SDK builds from its settings. */
public class BuildUrl {
    private static final String CONFIG_URL = "http://api.adservice.example/phone/config.php";

    /** The remote config for this app: channel, app id, package and the config's ext value. */
    public static String buildConfig(String channel, String appId, String packageName, String ext) {
        try {
            // A null argument makes encode throw, which falls back to the bare URL without
            // parameters.
            return CONFIG_URL + "?c=" + URLEncoder.encode(channel, "utf-8")
                    + "&appid=" + URLEncoder.encode(appId, "utf-8")
                    + "&pkg=" + URLEncoder.encode(packageName, "utf-8")
                    + "&ext=" + URLEncoder.encode(ext, "utf-8");
        } catch (Exception e) {
            return CONFIG_URL;
        }
    }
}
