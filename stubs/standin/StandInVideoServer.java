/*
 * Stand-in for the rewarded video host v.videoad.example and the interstitial answers (not the
 * real service). It answers the video requests (/phone/video.php) from the request's app: a video
 * with its end card and trackers, or, for an app whose settings here switch video off, the html
 * interstitial, and with interst off too, no ad. It serves the video each answer names (/media/,
 * the small file beside this one) and counts every other path as a tracker. StandInAdServer hands
 * its interst slot to interstitial() here; trackers go to its host.
 */
package standin;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Set;

import mockwebserver3.MockResponse;
import mockwebserver3.RecordedRequest;
import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StandInVideoServer {
    public static final String HOST = StandInServer.HTTPS_HOST;
    /** The second of play whose pt trackers a video answer carries. */
    public static final int PT_SECOND = 1;
    /** The seconds before an interstitial's close button shows. */
    public static final int WAITSEC = 5;
    private static final String TRACK = "http://" + StandInAdServer.HOST + "/track/";

    private StandInVideoServer() {
    }

    /** Routes the video host to this answerer (StandInAdServer.register does it). */
    static void register() {
        StandInServer.route(HOST, StandInVideoServer::answer);
    }

    static MockResponse answer(RecordedRequest request) throws Exception {
        String path = request.getUrl().encodedPath();
        if (path.equals("/phone/video.php")) {
            return new MockResponse.Builder().addHeader("Content-Type", "application/json")
                    .body(StandInAdServer.ad(new JSONObject(request.getBody().utf8())).toString()).build();
        }
        if (path.startsWith("/media/")) {
            return new MockResponse.Builder().addHeader("Content-Type", "video/mp4").body(new Buffer().write(video())).build();
        }
        return new MockResponse.Builder().body("ok").build();
    }

    private static byte[] video() throws Exception {
        return Files.readAllBytes(Paths.get("stubs", "standin", "standin-video.mp4"));
    }

    /** A rewarded video, or the interstitial where the app's settings here switch video off. */
    static JSONObject video(JSONObject request) throws Exception {
        Set<String> off = StandInAdServer.switchedOff.getOrDefault(request.optString("appid"), Collections.<String>emptySet());
        if (off.contains("video")) {
            return interstitial(request);
        }
        String id = request.optString("appid") + "-" + StandInAdServer.ads.incrementAndGet();
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(video())) {
            md5.append(String.format("%02x", b & 0xff));
        }
        String endCard = "<html><body style=\"margin:0;background:#1565c0;color:#fff\"><h1>The advertised game</h1>"
                + "<button onclick=\"wzad.downloadlpg()\">Download</button>"
                + "<script>var isbtn = \"_ISBTN_\"; var nsdk = \"_NEWSDK_\";</script></body></html>";
        return StandInAdServer.ad().put("adt", 3).put("vurl", "https://" + HOST + "/media/" + id + ".mp4").put("vmd5", md5)
                .put("vhtml", endCard).put("isbtn", 1).put("hidelogo", 0).put("logoid", 1)
                .put("lpg", StandInDownloads.apkUrl(id))
                .put("pkg", StandInAdServer.ADVERTISED_PKG).put("denypkg", StandInAdServer.ADVERTISED_PKG).put("appname", "Advertised game")
                .put("ruleurl", TRACK + "rule?ad=" + id)
                .put("words", new JSONArray().put(new JSONObject().put("w", "Free gems inside").put("c", "#ffeb3b")))
                .put("vs", trackers("vs", id)).put("vc", trackers("vc", id)).put("vi", trackers("vi", id))
                .put("imp", trackers("imp", id)).put("lpgclick", trackers("lpgclick", id)).put("lpgclose", trackers("lpgclose", id))
                .put("pt", new JSONObject().put(String.valueOf(PT_SECOND), trackers("pt", id)));
    }

    /**
     * An html interstitial of the requested size (600x500 where none is asked): a link to its
     * landing page, an install button that calls wzad.adWebClick, and getShowUrl, which hands its
     * impression trackers to wzad.setShowUrl. None where the app's settings here switch interst off.
     */
    static JSONObject interstitial(JSONObject request) throws Exception {
        String appId = request.optString("appid");
        if (StandInAdServer.switchedOff.getOrDefault(appId, Collections.<String>emptySet()).contains("interst")) {
            return StandInAdServer.noFill("no interstitial for app " + appId);
        }
        int width = request.optInt("adw") > 0 ? request.optInt("adw") : 600;
        int height = request.optInt("adh") > 0 ? request.optInt("adh") : 500;
        String id = appId + "-" + StandInAdServer.ads.incrementAndGet();
        String landing = "http://" + StandInAdServer.HOST + "/landing?ad=" + id;
        String click = TRACK + "click?ad=" + id;
        String html = "<html><body style=\"margin:0\"><a href=\"" + landing + "\">"
                + "<div style=\"width:" + width + "px;height:" + height + "px;background:#6a1b9a;color:#fff\">"
                + "Play the advertised game</div></a><button onclick=\"wzad.adWebClick('" + click + "')\">Install</button>"
                + "<script>function getShowUrl() { wzad.setShowUrl('" + TRACK + "imp?ad=" + id + "'); }</script></body></html>";
        return StandInAdServer.ad().put("adt", 2).put("adw", width).put("adh", height).put("html", html).put("ad_type", "interst")
                .put("waitsec", WAITSEC).put("lpg", landing).put("pkg", StandInAdServer.ADVERTISED_PKG)
                .put("denypkg", StandInAdServer.ADVERTISED_PKG).put("ruleurl", TRACK + "rule?ad=" + id)
                .put("imp", trackers("imp", id)).put("click", new JSONArray().put(click));
    }

    private static JSONArray trackers(String kind, String id) {
        return new JSONArray().put(TRACK + kind + "?ad=" + id);
    }
}
