package com.prilador.sdk;

import static com.prilador.sdk.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInAdServer;
import standin.StandInServer;
import standin.StandInVideoServer;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest {
    private Activity activity;
    /**
     * A copy-on-write list lets callbacks add events while the test thread reads the list.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Records each callback as a word, with the failure message appended, so that a whole sequence
     * can be compared at once.
     */
    private final InterstitialAdListener listener = new InterstitialAdListener() {
        @Override
        public void onInterstitialAdReady() {
            events.add("ready");
        }

        @Override
        public void onInterstitialAdShow() {
            events.add("show");
        }

        @Override
        public void onInterstitialAdClick() {
            events.add("click");
        }

        @Override
        public void onInterstitialAdClose() {
            events.add("close");
        }

        @Override
        public void onInterstitialAdFailed(String message) {
            events.add("failed " + message);
        }
    };

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.setUp();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Takes the last activity the host started, checks that it is the interstitial activity and
     * builds it from that intent.
     */
    private InterstitialAdActivity started() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(InterstitialAdActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(InterstitialAdActivity.class, intent).setup().get();
    }

    @Test
    public void loadsThenShowsAnInterstitialThatIsClickedAndClosedAfterItsCountdown() throws Exception {
        InterstitialAd ad = new InterstitialAd(activity, "Interst App", listener);
        ad.loadInterstitialAd();
        await(() -> events.contains("ready"));
        List<String> gets = StandInServer.hits("/phone/get.php");
        assertEquals("https://" + StandInAdServer.HOST + "/phone/get.php", gets.get(gets.size() - 1));
        ad.showInterstitialAd();
        // show is reported by showInterstitialAd itself, before the activity is even built.
        assertEquals(Arrays.asList("ready", "show"), events);
        InterstitialAdActivity shown = started();
        WebView page = (WebView) shown.contentWrapper.getContentView(shown);
        assertEquals(ad.webView, page);
        assertEquals(StandInVideoServer.WAITSEC + "秒", shown.waitText.getText().toString());

        // the page's part: loaded, it hands its impression trackers to wzad; a tap on Install calls adWebClick
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        // At full progress the page is asked for its impression urls through
        // javascript:getShowUrl().
        assertEquals("javascript:getShowUrl()", shadowOf(page).getLastLoadedUrl());
        JavaScriptInterface wzad = (JavaScriptInterface) shadowOf(page).getJavascriptInterface("wzad");
        // Everything after "ad=" in the landing url is the ad's id, which is used to find its
        // trackers' hits.
        String id = ad.webView.ad.lpg.substring(ad.webView.ad.lpg.indexOf("ad=") + 3);
        wzad.setShowUrl(ad.webView.ad.imp.get(0));
        await(() -> !StandInServer.hits("/track/imp?ad=" + id).isEmpty());
        wzad.adWebClick(ad.webView.ad.click.get(0));
        assertEquals("click", events.get(2));
        // A click opens the ad's landing url in a new activity through the url extra.
        assertEquals(ad.webView.ad.lpg, shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        await(() -> !StandInServer.hits("/track/click?ad=" + id).isEmpty());

        // the close button comes after the countdown
        shadowOf(Looper.getMainLooper()).idleFor(StandInVideoServer.WAITSEC, TimeUnit.SECONDS);
        shown.closeButton.performClick();
        assertTrue(shown.isFinishing());
        assertEquals(Arrays.asList("ready", "show", "click", "close"), events);
    }

    @Test
    public void showBeforeAnyLoadPushesTheComingAdOnceItsPageHasLoaded() throws Exception {
        InterstitialAd ad = new InterstitialAd(activity, "Push App", listener);
        // With no ad loaded, show is still reported, but the activity waits until the pushed ad's
        // page has loaded.
        ad.showInterstitialAd();
        await(() -> events.contains("show"));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        // Finishing the page load is what starts the activity.
        shadowOf(ad.webView).getWebViewClient().onPageFinished(ad.webView, "about:blank");
        InterstitialAdActivity shown = started();
        assertEquals(ad.webView, shown.contentWrapper.getContentView(shown));
        await(() -> !StandInServer.hits("/track/imp?ad=pushapp-").isEmpty());
    }

    @Test
    public void anInterstitialSwitchedOffInTheConfigAsksForNoAd() throws Exception {
        StandInAdServer.switchOff("offinterst", Collections.singleton("interst"));
        AdManager.getInstance().initAdManager(activity, "offinterst");
        // The switched-off config is fetched and saved before the ad is made.
        await(() -> new File(activity.getFilesDir(), "Uniplay/config.cfg").isFile());
        // Counts the ad requests so far, so that any request made by the load would show up.
        int asked = StandInServer.hits("/phone/get.php").size();
        new InterstitialAd(activity, "OffInterst", listener).loadInterstitialAd();
        // The pause and the idle give a stray request and the failure callback time to arrive.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asked, StandInServer.hits("/phone/get.php").size());
        assertEquals(Collections.singletonList("failed AdSwitch Disable"), events);
    }
}
