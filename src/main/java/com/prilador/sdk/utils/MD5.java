package com.prilador.sdk.utils;

import java.security.MessageDigest;

/** Lower-case hex MD5 of a string, e.g. to name a cached file after its URL. */
public class MD5 {
    public static String getMD5(String text) {
        try {
            // A null text is hashed as the four letters "null".
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes("utf-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
