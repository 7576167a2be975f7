/*
 * Fetches an ad file over HTTP into the SDK download folder. It writes first to a .tmp sibling and
 * renames that into place only after the optional MD5 check passes, so a partly written or
 * mismatched file never sits under the final name. Errors are logged and reported as false, never
 * thrown.
 */
package com.prilador.sdk.utils;

import com.prilador.sdk.DownloadService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/** Caches an ad's material (the rewarded video) in DownloadService.DL_PATH. */
public class DownLoadUtil {

    /**
     * Downloads url to DL_PATH + fileName unless a copy is there already; true when the file is
     * there and, if md5 is given, its MD5 matches (a copy that doesn't is fetched again).
     */
    public static boolean downloadAd(String fileName, String md5, String url) {
        File file = new File(DownloadService.DL_PATH, fileName);
        // A present file whose hash matches, or that has no expected md5, skips the network
        // entirely.
        if (file.exists() && matches(file, md5)) {
            return true;
        }
        File part = new File(DownloadService.DL_PATH, fileName + ".tmp");
        HttpURLConnection connection = null;
        try {
            // If the folder cannot be created, opening the .tmp stream throws and the catch
            // returns false.
            file.getParentFile().mkdirs();
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Allows 15 s to connect and 15 s for each single read, so a stalled server ends in an
            // exception that is caught below.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                SDKLog.e("DownLoadUtil", "HTTP " + connection.getResponseCode() + " for " + url);
                return false;
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
            if (!matches(part, md5) || !part.renameTo(file)) {
                SDKLog.e("DownLoadUtil", "md5 mismatch for " + url);
                return false;
            }
            return true;
        } catch (Exception e) {
            SDKLog.e("DownLoadUtil", "download failed: " + e);
            return false;
        } finally {
            // This runs on every path. After a successful rename the .tmp name no longer exists
            // and the call does nothing; otherwise the partial file is removed.
            part.delete();
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static boolean matches(File file, String md5) {
        // With no expected hash, any content is accepted.
        if (Utils.stringIsEmpty(md5)) {
            return true;
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // b & 0xff maps a negative byte to 0-255, so 0xAB becomes "ab" rather than a
                // sign-extended value. equalsIgnoreCase also accepts upper-case expected hashes.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString().equalsIgnoreCase(md5);
        } catch (Exception e) {
            return false;
        }
    }
}
