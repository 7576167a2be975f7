/*
 * Stand-in for the ad servers' download material (not the real services), a part of
 * StandInAdServer on the hosts it answers: an ad's landing page (/landing) with a link to the
 * advertised app, the app's APK (/apk/<name>.apk, built with aapt for the package and label the
 * request names, by default the campaign's app) and the download, install and launch trackers the
 * ads carry; StandInServer.HITS records every request.
 */
package standin;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import mockwebserver3.MockResponse;
import mockwebserver3.RecordedRequest;
import okhttp3.HttpUrl;
import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StandInDownloads {
    /** The campaign's app's label. */
    public static final String APP_NAME = "Advertised game";
    private static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    private static final Map<String, byte[]> apks = new ConcurrentHashMap<>();

    private StandInDownloads() {
    }

    /** Adds the download, install and launch trackers of the ad id, on host, to an ad. */
    static JSONObject trackers(JSONObject ad, String host, String id) throws Exception {
        String track = "http://" + host + "/track/";
        return ad.put("downsucc", new JSONArray().put(track + "downsucc?ad=" + id))
                .put("installsucc", new JSONArray().put(track + "installsucc?ad=" + id))
                .put("appactive", new JSONArray().put(track + "appactive?ad=" + id));
    }

    /** The URL of the campaign's app's APK, for the ad id. */
    public static String apkUrl(String id) {
        return "http://" + StandInAdServer.HOST + "/apk/advertised.apk?ad=" + id;
    }

    /** The answer for the landing pages and APKs, null for the other paths. */
    static MockResponse answer(RecordedRequest request) throws Exception {
        HttpUrl url = request.getUrl();
        String path = url.encodedPath();
        if (path.equals("/landing")) {
            String page = "<html><body><h1>" + APP_NAME + "</h1><a href=\"" + apkUrl(String.valueOf(url.queryParameter("ad")))
                    + "\">Download</a></body></html>";
            return new MockResponse.Builder().code(200).addHeader("Content-Type", "text/html; charset=utf-8").body(page).build();
        }
        if (path.startsWith("/apk/") && path.endsWith(".apk")) {
            String pkg = url.queryParameter("pkg") != null ? url.queryParameter("pkg") : StandInAdServer.ADVERTISED_PKG;
            byte[] apk = apk(pkg, url.queryParameter("name") != null ? url.queryParameter("name") : APP_NAME);
            return apk == null ? new MockResponse.Builder().code(404).build() : new MockResponse.Builder().code(200)
                    .addHeader("Content-Type", "application/vnd.android.package-archive").body(new Buffer().write(apk)).build();
        }
        return null;
    }

    /** An APK with just a manifest (the package, its label and a launcher activity), made by aapt; null if aapt refuses the package. */
    private static byte[] apk(String pkg, String name) throws Exception {
        String key = pkg + "\n" + name;
        if (!apks.containsKey(key)) {
            File dir = Files.createTempDirectory("standin-apk").toFile();
            File manifest = new File(dir, "AndroidManifest.xml");
            File apk = new File(dir, "app.apk");
            String label = name.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
            Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                    + " package=\"" + pkg.replace("\"", "") + "\"><application android:label=\"" + label + "\">"
                    + "<activity android:name=\".Main\"><intent-filter><action android:name=\"android.intent.action.MAIN\"/>"
                    + "<category android:name=\"android.intent.category.LAUNCHER\"/></intent-filter></activity>"
                    + "</application></manifest>").getBytes(StandardCharsets.UTF_8));
            Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-I", FRAMEWORK,
                    "-F", apk.getPath()).redirectErrorStream(true).start();
            int status = aapt.waitFor();
            if (status == 0) {
                apks.put(key, Files.readAllBytes(apk.toPath()));
            }
            apk.delete();
            manifest.delete();
            dir.delete();
            if (status != 0) {
                return null;
            }
        }
        return apks.get(key);
    }
}
