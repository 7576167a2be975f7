/*
 * Stand-in for the ad servers' splash and feed answers at api.adserver.example and api.ads.example
 * (not the real services), a part of StandInAdServer. Each app's requests for a slot take the
 * campaign's creatives in turn, each made from the request: a portrait splash is in turn an image
 * page (adt 4) and an html page that reports its showing and counts down; a feed ad is in turn a
 * landing page, a click that resolves first (clktype 1), an APK download and a deep link. It
 * serves the images the answers name, at the size asked, and answers the click-resolve request.
 */
package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import mockwebserver3.MockResponse;
import mockwebserver3.RecordedRequest;
import okhttp3.HttpUrl;
import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONObject;

final class StandInSplashFeed {
    static final String SPLASH_HOST = "api.adserver.example";
    static final String FEED_HOST = "api.ads.example";
    /** Per app id and slot, the ad requests answered so far. */
    private static final Map<String, AtomicInteger> turns = new ConcurrentHashMap<>();

    private StandInSplashFeed() {
    }

    static void register() {
        StandInServer.route(SPLASH_HOST, StandInSplashFeed::answer);
        StandInServer.route(FEED_HOST, StandInSplashFeed::answer);
    }

    /** The images and the click resolve; the ad requests, config and trackers as StandInAdServer answers them. */
    static MockResponse answer(RecordedRequest request) throws Exception {
        HttpUrl url = request.getUrl();
        if (url.encodedPath().equals("/img")) {
            return png(Integer.parseInt(url.queryParameter("w")), Integer.parseInt(url.queryParameter("h")),
                    Integer.parseInt(url.queryParameter("rgb"), 16));
        }
        if (url.encodedPath().equals("/gdt/click")) {
            return new MockResponse.Builder().code(200).addHeader("Content-Type", "application/json")
                    .body(resolve(url).toString()).build();
        }
        return StandInAdServer.answer(request);
    }

    private static int turn(JSONObject request) {
        return turns.computeIfAbsent(request.optString("appid") + "/" + request.optString("slotid"),
                key -> new AtomicInteger()).getAndIncrement();
    }

    private static String id(JSONObject request, int turn) {
        return request.optString("appid") + "-" + request.optString("slotid") + "-" + turn;
    }

    private static String image(String host, int width, int height, String rgb, String id) {
        return "http://" + host + "/img?w=" + width + "&h=" + height + "&rgb=" + rgb + "&ad=" + id;
    }

    /** A full-screen splash; portrait only. The image page the SDK closes after 5 s, the html page closes itself. */
    static JSONObject splash(JSONObject request) throws Exception {
        int width = request.optInt("adw");
        int height = request.optInt("adh");
        if (height <= width) {
            return StandInAdServer.noFill("no splash of size " + width + "x" + height);
        }
        int turn = turn(request);
        String id = id(request, turn);
        String imp = "http://" + SPLASH_HOST + "/track/imp?ad=" + id + "&t=__TMS__";
        String click = "http://" + SPLASH_HOST + "/track/click?ad=" + id + "&down=__DWXY__&up=__UPXY__&t=__TMS__";
        String tap = " onclick=\"wzad.adWebClick('" + click + "')\"";
        String html;
        int kind;
        if (turn % 2 == 0) {
            kind = 4;
            html = "<html><body style=\"margin:0\"><img src=\"" + image(SPLASH_HOST, width, height, "6a1b9a", id) + "\"" + tap
                    + "><span style=\"position:absolute;top:0;right:0\">{_AD-LOGO_}</span></body></html>";
        } else {
            kind = 0;
            html = "<html><body style=\"margin:0;background:#2e7d32;color:#fff\"><div style=\"height:" + height + "px\"" + tap
                    + ">Play the advertised game ({_AD-LOGO_})</div><button onclick=\"wzad.splashDismiss()\">Skip <span id=\"t\">"
                    + "{_CLOSE-TIME_}</span></button><script>function getShowUrl() { wzad.setShowUrl('" + imp + "'); }"
                    + " var t = parseInt(document.getElementById('t').textContent) || 5; setInterval(function() {"
                    + " document.getElementById('t').textContent = --t; if (t == 0) wzad.splashFinish(); }, 1000);</script></body></html>";
        }
        return StandInAdServer.ad().put("adt", kind).put("adw", width).put("adh", height).put("html", html)
                .put("lpg", "http://" + SPLASH_HOST + "/landing?ad=" + id)
                .put("imp", new JSONArray().put(imp)).put("click", new JSONArray().put(click));
    }

    /** An image feed ad of the requested image size, with its title, text, ad logo, icon and target. */
    static JSONObject feed(JSONObject request) throws Exception {
        int width = request.optInt("adw");
        int height = request.optInt("adh");
        int turn = turn(request);
        String id = id(request, turn);
        String landing = "http://" + FEED_HOST + "/landing?ad=" + id;
        String click = "http://" + FEED_HOST + "/track/click?ad=" + id + "&down=__DWXY__&up=__UPXY__&t=__TMS__";
        JSONObject ad = StandInAdServer.ad().put("adt", 1).put("adw", width).put("adh", height).put("act", 2)
                .put("img", image(FEED_HOST, width, height, "ef6c00", id)).put("icon", image(FEED_HOST, 64, 64, "00838f", id))
                .put("adlogo", image(FEED_HOST, 24, 12, "424242", id)).put("title", "Advertised game")
                .put("txt", "Build your town and play with friends").put("lpg", landing)
                .put("imp", new JSONArray().put("http://" + FEED_HOST + "/track/imp?ad=" + id + "&t=__TMS__"));
        switch (turn % 4) {
            case 1:
                ad.put("clktype", 1).put("lpg", "http://" + FEED_HOST + "/gdt/click?ad=" + id + "&down=__DWXY__&up=__UPXY__");
                click += "&clickid=__CLICK_ID__";
                break;
            case 2:
                ad.put("lpg", "http://" + FEED_HOST + "/apk/advertised.apk?ad=" + id).put("pkg", StandInAdServer.ADVERTISED_PKG)
                        .put("appname", "Advertised game");
                break;
            case 3:
                ad.put("act", 3).put("dplink", "advertisedgame://open?ad=" + id).put("pkg", StandInAdServer.ADVERTISED_PKG);
                break;
            default:
                break;
        }
        return StandInDownloads.trackers(ad, FEED_HOST, id).put("click", new JSONArray().put(click));
    }

    /** The click-resolve answer of a clktype 1 ad: a click id for the ad and touch, and the landing page it leads to. */
    static JSONObject resolve(HttpUrl url) throws Exception {
        String id = url.queryParameter("ad");
        if (id == null) {
            return new JSONObject().put("ret", 1);
        }
        String clickId = "clk-" + Integer.toHexString((id + url.queryParameter("down") + url.queryParameter("up")).hashCode());
        return new JSONObject().put("ret", 0).put("data", new JSONObject().put("clickid", clickId)
                .put("dstlink", "http://" + FEED_HOST + "/landing?ad=" + id + "&clickid=" + clickId));
    }

    private static MockResponse png(int width, int height, int rgb) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return new MockResponse.Builder().code(200).addHeader("Content-Type", "image/png")
                .body(new Buffer().write(bytes.toByteArray())).build();
    }
}
