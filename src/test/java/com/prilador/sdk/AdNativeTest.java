/*
 * Robolectric tests of the AdNative singleton. It is cleared in setUp, then init with an app name
 * and listener, and loadAdNativeData delivers NativeAdInfo entries through onAdRecieved. onDisplay
 * and setOnClickListener fire trackers that StandInServer records, and a tap opens AdActivity,
 * starts DownloadService or starts an app by deep link, depending on the ad. Results arrive
 * asynchronously, so the tests poll with SdkTestSupport.await over thread-safe lists.
 */
package com.prilador.sdk;

import static com.prilador.sdk.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import okhttp3.HttpUrl;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AdNativeTest {
    private Activity activity;
    private final List<NativeAdInfo> received = new CopyOnWriteArrayList<>();
    private final List<String> failures = new CopyOnWriteArrayList<>();
    private final AdNativeListener listener = new AdNativeListener() {
        @Override
        public void onAdRecieved(String msg, NativeAdInfo info) {
            received.add(info);
        }

        @Override
        public void onAdFailed(String reason) {
            failures.add(reason);
        }
    };

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.setUp();
        AdNative.getInstance().clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Remembers how many ads have arrived, loads, waits for one more and returns it, so successive
     * calls return successive ads of the feed (index 0, 1, 2, 3).
     */
    private NativeAdInfo load(AdNative ads) throws Exception {
        int count = received.size();
        ads.loadAdNativeData();
        await(() -> received.size() > count);
        return received.get(count);
    }

    /** The user's part: a tap on the host's view of the ad, from (10, 20) to (12, 21). */
    private static void tap(AdNative ads, NativeAdInfo info) {
        // The down point (10, 20) and up point (12, 21) come back in click trackers as "10.0x20.0"
        // and "12.0x21.0".
        ads.setOnClickListener(info.getIndex(), 10f, 20f, 12f, 21f);
    }

    /** The first hit of the tracker whose URL starts with part, once it has come. */
    private static HttpUrl hit(String part) throws Exception {
        await(() -> !StandInServer.hits(part).isEmpty());
        return HttpUrl.get(StandInServer.hits(part).get(0));
    }

    @Test
    public void loadsShowsAndOpensEachKindOfTarget() throws Exception {
        AdNative ads = AdNative.getInstance();
        ads.init(activity, "NativeApp", listener);
        // The image fetched for the ad must come back at exactly this size, 600x300.
        ads.setLoadImageSize(600, 300);

        // a landing page ad: its texts, and its image at the size asked
        NativeAdInfo page = load(ads);
        List<String> gets = StandInServer.hits("/phone/get.php");
        assertEquals("https://api.ads.example/phone/get.php", gets.get(gets.size() - 1));
        assertEquals("Advertised game", page.getTitle());
        assertTrue(!page.getText().isEmpty() && !page.getLogo().isEmpty() && !page.getIcon().isEmpty());
        BufferedImage image = ImageIO.read(new URL(page.getImage_url()));
        assertEquals(600 + "x" + 300, image.getWidth() + "x" + image.getHeight());

        // shown: the impression trackers; tapped: the click trackers with the tap's points, and the landing page
        ads.onDisplay(page.getIndex());
        // The prefix ends at "&t=", so any timestamp value matches.
        hit("http://api.ads.example/track/imp?ad=nativeapp-feed-0&t=");
        tap(ads, page);
        HttpUrl click = hit("http://api.ads.example/track/click?ad=nativeapp-feed-0&");
        assertEquals("10.0x20.0|12.0x21.0", click.queryParameter("down") + "|" + click.queryParameter("up"));
        // The landing page is started as AdActivity with the ad's lpg as its "url" extra.
        Intent landing = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), landing.getComponent().getClassName());
        assertEquals(page.getLpg(), landing.getStringExtra("url"));

        // an APK download ad (after a clktype 1 one) starts the download service
        load(ads);
        NativeAdInfo apk = load(ads);
        tap(ads, apk);
        assertEquals(DownloadService.class.getName(),
                shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
        hit("http://api.ads.example/track/click?ad=nativeapp-feed-2&");

        // a deep link ad opens the advertised app, which takes the link
        ComponentName app = new ComponentName("com.example.advertised.game", "com.example.advertised.game.Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(app);
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addDataScheme("advertisedgame");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(app, links);
        NativeAdInfo deepLink = load(ads);
        tap(ads, deepLink);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("advertisedgame://open?ad=nativeapp-feed-3"), opened.getData());
        hit("http://api.ads.example/track/click?ad=nativeapp-feed-3&");
    }

    @Test
    public void aClickOfClktypeOneResolvesItsClickIdAndDestinationFirst() throws Exception {
        AdNative ads = AdNative.getInstance();
        ads.init(activity, "GdtApp", listener);
        load(ads);
        NativeAdInfo gdt = load(ads);
        // A clktype 1 tap first hits the resolve URL with the down point; the resulting click id,
        // starting "clk-", is passed to the click tracker and appended to the landing URL.
        tap(ads, gdt);
        HttpUrl resolve = hit("http://api.ads.example/gdt/click?ad=gdtapp-feed-1&");
        assertEquals("10.0x20.0", resolve.queryParameter("down"));
        HttpUrl click = hit("http://api.ads.example/track/click?ad=gdtapp-feed-1&");
        String clickId = click.queryParameter("clickid");
        assertTrue(clickId.startsWith("clk-"));
        Intent landing = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("http://api.ads.example/landing?ad=gdtapp-feed-1&clickid=" + clickId, landing.getStringExtra("url"));
    }

    @Test
    public void theOldClickOpensTheLandingPageWhenInitWithTheApplication() throws Exception {
        AdNative ads = AdNative.getInstance();
        ads.init(activity.getApplication(), "AppContextApp", listener);
        NativeAdInfo page = load(ads);
        // The older setOnClickListener(activity) form opens the landing page of the loaded ad when
        // AdNative was initialised with the Application.
        ads.setOnClickListener(activity);
        assertEquals(page.getLpg(), shadowOf(activity.getApplication()).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void initOfflineFailsWithNetworkError() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, init reports "Network Error" synchronously: failures holds
        // exactly that entry right after the call, with no await.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AdNative.getInstance().init(activity, "OfflineApp", listener);
        assertEquals(Collections.singletonList("Network Error"), failures);
    }
}
