/*
 * Stand-in for the ad service at api.adservice.example (not the real service): it answers the ad
 * requests (/phone/get.php) from the request's slot, kind (adt) and size, serves the remote config
 * (/phone/config.php) from the request and the app's settings here, and answers every other path
 * as a tracker; StandInServer.HITS records all of them. The other ad kinds are added in ad(); the
 * landing pages and APKs are StandInDownloads'.
 */
package standin;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import mockwebserver3.MockResponse;
import mockwebserver3.RecordedRequest;
import okhttp3.HttpUrl;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StandInAdServer {
    public static final String HOST = "api.adservice.example";
    /** The app the stand-in's campaign advertises; an ad for it is not for devices that have it (denypkg). */
    public static final String ADVERTISED_PKG = "com.example.advertised.game";
    /** After this many failed requests in a row a slot waits NOADWAIT seconds (sent with each ad). */
    public static final int NOADNUM = 3;
    public static final int NOADWAIT = 600;
    /** The seconds between banner refreshes in the config. */
    public static final int INTERVAL = 30;

    static final AtomicInteger ads = new AtomicInteger();
    /** Per app id, the slots its settings here switch off. */
    static final Map<String, Set<String>> switchedOff = new ConcurrentHashMap<>();

    private StandInAdServer() {
    }

    /** Starts the stand-in server and routes the ad service's host to this answerer. */
    public static void register() throws Exception {
        StandInServer.start();
        StandInServer.route(HOST, StandInAdServer::answer);
        StandInSplashFeed.register();
        StandInVideoServer.register();
    }

    /** The app's settings here: its config switches these slots off. */
    public static void switchOff(String appId, Set<String> slots) {
        switchedOff.put(appId, slots);
    }

    static MockResponse answer(RecordedRequest request) throws Exception {
        String path = request.getUrl().encodedPath();
        if (path.equals("/phone/get.php")) {
            return json(ad(new JSONObject(request.getBody().utf8())));
        }
        if (path.equals("/phone/config.php")) {
            return json(config(request.getUrl()));
        }
        MockResponse download = StandInDownloads.answer(request);
        if (download != null) {
            return download;
        }
        return new MockResponse.Builder().code(200).body("ok").build();
    }

    private static MockResponse json(JSONObject answer) {
        return new MockResponse.Builder().code(200).addHeader("Content-Type", "application/json")
                .body(answer.toString()).build();
    }

    /** The answer to an ad request, by its slot: the splash, feed, interst and video kinds go here. */
    static JSONObject ad(JSONObject request) throws Exception {
        String slot = request.optString("slotid");
        switch (slot) {
            case "banner":
                return banner(request);
            case "splash":
                return StandInSplashFeed.splash(request);
            case "feed":
                return StandInSplashFeed.feed(request);
            case "interst":
                return StandInVideoServer.interstitial(request);
            case "video":
                return StandInVideoServer.video(request);
            default:
                return noFill("no ad for slot " + slot);
        }
    }

    /** An html banner of the requested size; kind 0 (html) only, and only banner shapes. */
    static JSONObject banner(JSONObject request) throws Exception {
        int kind = request.optInt("adt");
        int width = request.optInt("adw");
        int height = request.optInt("adh");
        if (kind != 0) {
            return noFill("no banner of kind " + kind);
        }
        if (height <= 0 || width < 3 * height) {
            return noFill("no banner of size " + width + "x" + height);
        }
        String id = request.optString("appid") + "-" + ads.incrementAndGet();
        String landing = "http://" + HOST + "/landing?ad=" + id;
        String imp = "http://" + HOST + "/track/imp?ad=" + id + "&t=__TMS__";
        String click = "http://" + HOST + "/track/click?ad=" + id + "&down=__DWXY__&up=__UPXY__&t=__TMS__";
        String html = "<html><body style=\"margin:0\"><a href=\"" + landing + "\">"
                + "<div style=\"width:" + width + "px;height:" + height + "px;background:#1565c0;color:#fff\">"
                + "Play the advertised game ({_AD-LOGO_})</div></a>"
                + "<button onclick=\"wzad.adWebClick('" + click + "')\">Install</button></body></html>";
        return StandInDownloads.trackers(ad(), HOST, id).put("adt", kind).put("adw", width).put("adh", height).put("html", html)
                .put("lpg", landing).put("pkg", ADVERTISED_PKG).put("denypkg", ADVERTISED_PKG)
                .put("ruleurl", "http://" + HOST + "/track/rule?ad=" + id)
                .put("imp", new JSONArray().put(imp)).put("click", new JSONArray().put(click));
    }

    /** The fields every answer with an ad has. */
    static JSONObject ad() throws Exception {
        return new JSONObject().put("res", 0).put("msg", "").put("noadnum", NOADNUM).put("noadwait", NOADWAIT);
    }

    static JSONObject noFill(String why) throws Exception {
        return new JSONObject().put("res", 1).put("msg", why);
    }

    /** The app's config: its channel and ext as asked, its slots on unless its settings here switch them off. */
    static JSONObject config(HttpUrl url) throws Exception {
        Set<String> off = switchedOff.getOrDefault(url.queryParameter("appid"), Collections.<String>emptySet());
        JSONObject slots = new JSONObject().put("enablelbs", 1)
                .put("c", url.queryParameter("c")).put("ext", url.queryParameter("ext"))
                .put("banner", new JSONObject().put("intervaltime", INTERVAL).put("adswitch", off.contains("banner") ? 0 : 1));
        for (String slot : new String[]{"interst", "splash"}) {
            slots.put(slot, new JSONObject().put("adswitch", off.contains(slot) ? 0 : 1));
        }
        return new JSONObject().put("res", 0).put("slots", slots);
    }
}
