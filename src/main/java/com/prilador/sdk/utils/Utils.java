package com.prilador.sdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.prilador.sdk.AdEntity;
import com.prilador.sdk.AdWebClient;
import com.prilador.sdk.DownloadService;
import com.prilador.sdk.widget.CloseView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/** Helpers shared by the ad views, the landing page and the downloads. */
public class Utils {

    /** Whether text is null, blank or "null" (what "" + null gives, as VideoCacheHandler makes from a message's obj). */
    public static boolean stringIsEmpty(String text) {
        // trim makes whitespace-only text empty; "null" is matched exactly, so "NULL" counts as
        // text.
        return text == null || text.trim().length() == 0 || text.equals("null");
    }

    /** Joins trackers with "@@", the separator the ad pages use, for saving them as one string. */
    public static String list2String(ArrayList<String> list) {
        // A null or empty list gives "", and a null item is appended as "null"; e.g. [a, b] gives
        // "a@@b".
        StringBuilder joined = new StringBuilder();
        if (list != null) {
            for (String item : list) {
                if (joined.length() > 0) {
                    joined.append("@@");
                }
                joined.append(item);
            }
        }
        return joined.toString();
    }

    /** A copy of the trackers with the click id in place of their __CLICK_ID__ macro. */
    public static ArrayList<String> replaceClickId(ArrayList<String> urls, String clickId) {
        ArrayList<String> replaced = new ArrayList<String>();
        if (urls != null) {
            for (String url : urls) {
                // Every occurrence is replaced; a null click id goes in as "null" and does not
                // throw.
                replaced.add(url.replace("__CLICK_ID__", String.valueOf(clickId)));
            }
        }
        return replaced;
    }

    /** The URL with the touch's down and up points in its click-coordinate macros. */
    public static String replaceXY(String url, float downX, float downY, float upX, float upY, String tag) {
        // Null or empty URLs are returned as given, so null stays null.
        if (stringIsEmpty(url)) {
            return url;
        }
        // Floats join as text: down (12.0, 30.5) puts "12.0x30.5" in __DWXY__; the IT_CLK_PNT_*
        // macros each take one coordinate alone.
        String replaced = url.replace("__DWXY__", downX + "x" + downY).replace("__UPXY__", upX + "x" + upY)
                .replace("IT_CLK_PNT_DOWN_X", "" + downX).replace("IT_CLK_PNT_DOWN_Y", "" + downY)
                .replace("IT_CLK_PNT_UP_X", "" + upX).replace("IT_CLK_PNT_UP_Y", "" + upY);
        SDKLog.e(tag, "replaceXY " + replaced);
        return replaced;
    }

    /** The page's impression trackers less those already sent for the ad. */
    public static ArrayList<String> filterImpData(ArrayList<String> urls, ArrayList<String> sent) {
        return notSent(urls, sent);
    }

    /** The page's click trackers less those already sent when its link opened. */
    public static ArrayList<String> filterClickData(ArrayList<String> urls, ArrayList<String> sent) {
        return notSent(urls, sent);
    }

    private static ArrayList<String> notSent(ArrayList<String> urls, ArrayList<String> sent) {
        // Copied so the caller's list stays as it was; removeAll drops every copy of a sent URL,
        // duplicates included.
        ArrayList<String> left = new ArrayList<String>(urls);
        if (sent != null) {
            left.removeAll(sent);
        }
        return left;
    }

    /** A button's size in pixels: size dp when given, else the default in pixels. */
    public static int getBtnsz(int defaultPx, int size, float density) {
        // E.g. size 30 at density 2.0 gives 60 px; a size of 0 or less keeps defaultPx, which is
        // not scaled.
        return size > 0 ? (int) (size * density) : defaultPx;
    }

    /** A drawn close button, for when no close image is in the assets. */
    public static View getDrawCloseView(Context context, int size) {
        CloseView view = new CloseView(context);
        // A quarter of the size in pixels, with 26 dp as the floor: size 40 at density 3 gives 30
        // px on each side.
        int padding = (int) (Math.max(size, 26) * context.getResources().getDisplayMetrics().density / 4);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    public static boolean deviceCanHandleIntent(Context context, Intent intent) {
        // Flags 0 counts any matching activity, not only those in the default category.
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static boolean isServiceExisted(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // From Android 8.0 this lists only the caller's own services; the match is by class name
        // alone.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the URL names an APK anywhere, in its path or its query. */
    public static boolean isAPK(String url) {
        // Lower-cased first, so ".APK" counts too; e.g. "a.com/x?f=b.apk" gives true.
        return url != null && url.toLowerCase().contains(".apk");
    }

    public static String getDate(String pattern) {
        // Uses the default locale and time zone; a new formatter on each call keeps concurrent
        // callers apart, as SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /** The web URL a deep link carries in its query, for when no app takes the link; else the link. */
    public static String getUrlFromDeepLink(String url) {
        Uri uri = Uri.parse(url);
        // Opaque URIs such as "mailto:x" have no query, and getQueryParameterNames throws on them.
        if (uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) {
                String value = uri.getQueryParameter(name);
                if (value != null && (value.startsWith("http://") || value.startsWith("https://"))) {
                    return value;
                }
            }
        }
        return url;
    }

    /** Points the intent at the downloaded APK for installing it (through ApkFileProvider), keeping its flags. */
    public static Intent getIntent(Context context, String filePath, Intent intent) {
        // The read grant lets the installer open the content URI that stands for the file.
        intent.setDataAndType(ApkFileProvider.getUri(context, new File(filePath)), ApkFileProvider.MIME_APK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /** Deletes the files under dir, and dir itself when deleteDir is set. */
    public static void deleteDirWithFile(File dir, boolean deleteDir) {
        // listFiles is null when dir is missing or not a directory; nothing inside is deleted
        // then.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // Subdirectories always go, even when deleteDir is false; only dir itself is
                    // kept.
                    deleteDirWithFile(file, true);
                } else {
                    file.delete();
                }
            }
        }
        if (deleteDir) {
            // File.delete does nothing on a directory that still holds a file it could not delete.
            dir.delete();
        }
    }

    public static void deleteFile(File file) {
        if (file.exists()) {
            file.delete();
        }
    }

    public static Bitmap view2Bitmap(View view) {
        // createBitmap throws on a zero size, so a view that is not laid out gives a 1x1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** A blurred copy: scaled down to an eighth and back up with filtering. */
    public static Bitmap blur(Context context, Bitmap bitmap) {
        // E.g. 1080x1920 goes to 135x240 and back, so each pixel smears over about 8x8; a side
        // under 8 is clamped to 1.
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(bitmap.getWidth() / 8, 1),
                Math.max(bitmap.getHeight() / 8, 1), true);
        return Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), true);
    }

    /** Deletes the downloaded APKs older than a day: only today's downloads resume or are offered again. */
    public static void DeleteDownLoadContentFileByTimeInterval(Context context) {
        // listFiles is null while DL_PATH does not exist, and then nothing is deleted.
        File[] files = new File(DownloadService.DL_PATH).listFiles();
        if (files != null) {
            for (File file : files) {
                // Age is taken from the last-modified time: 24 * 3600 * 1000 = 86,400,000 ms;
                // files not ending in ".apk" are left alone.
                if (file.getName().endsWith(".apk") && System.currentTimeMillis() - file.lastModified() > 24 * 3600 * 1000L) {
                    file.delete();
                }
            }
        }
    }

    /** Saves the ad's download in the database, as the banner's page client does, and returns its id. */
    public static long insertDownloadRecord(Context context, AdEntity ad) {
        // A new AdWebClient on each call, built on the given context.
        return new AdWebClient(context).insertDownloadRecord(context, ad);
    }
}
