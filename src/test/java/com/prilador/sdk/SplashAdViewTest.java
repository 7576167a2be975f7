/*
 * Runs SplashAdView under Robolectric and plays each outside party by hand. The test creates the
 * splash in a FrameLayout container. It calls the WebViewClient and the JS interface directly in
 * place of the page. It counts the URLs that StandInServer.hits recorded in place of the ad
 * server. The listener turns every SplashAdListener callback into a string in events, and tests
 * assert on the exact sequence. A second splash soon after another is refused, so
 * AdManager.splashLastUpdate is zeroed before any splash that must reach the server.
 */
package com.prilador.sdk;

import static com.prilador.sdk.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.prilador.sdk.api.ErrorCode;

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
import org.robolectric.annotation.Config;

import okhttp3.HttpUrl;
import standin.StandInAdServer;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SplashAdViewTest {
    private Activity activity;
    private FrameLayout container;
    /**
     * A CopyOnWriteArrayList, because the listener can add events on another thread while the test
     * thread polls them through await.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final SplashAdListener listener = new SplashAdListener() {
        @Override
        public void onSplashAdShow() {
            events.add("show");
        }

        @Override
        public void onSplashAdClick() {
            events.add("click");
        }

        @Override
        public void onSplashAdDismiss() {
            events.add("dismiss");
        }

        @Override
        public void onSplashAdFailed(String message) {
            events.add("failed " + message);
        }
    };

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.setUp();
        // Zeroed so the first splash of each test is not refused by the frequency rule that the
        // third test exercises.
        AdManager.splashLastUpdate = 0;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    /** A splash whose creative has come and been handed to its page, with the placeholders' values set. */
    private SplashAdView splash(String appId) throws Exception {
        // The close time 3 and the logo "AD" show up later in the page HTML, as the span "3" and
        // as ">AD</span>" or "(AD)".
        SplashAdView splash = new SplashAdView(activity, container, appId, listener);
        splash.setCloseTiem(3);
        splash.setAdLogo("AD");
        // The creative arrives asynchronously, and webView stays null until it has been handed to
        // the page.
        await(() -> splash.webView != null);
        return splash;
    }

    private static String html(SplashAdView splash) {
        // The HTML that the splash put into its WebView, taken from its most recent
        // loadDataWithBaseURL call.
        return shadowOf(splash.webView).getLastLoadDataWithBaseURL().data;
    }

    /** The page's part: it finished loading. */
    private static void pageFinished(SplashAdView splash) {
        // Calling onPageFinished ourselves signals the end of the load, which is what makes the
        // splash attach its view and report show.
        shadowOf(splash.webView).getWebViewClient().onPageFinished(splash.webView, "about:blank");
    }

    private static int requests() {
        // Counts the recorded requests to the ad endpoint, which the no-request tests use as a
        // before-and-after measure.
        return StandInServer.hits("/phone/get.php").size();
    }

    @Test
    public void showsTheSplashInTheContainerReportsClicksAndDismissesIt() throws Exception {
        // the first creative is an image splash (adt 4): shown when its page has loaded, dismissed 5 s later
        SplashAdView splash = splash("splashapp");
        List<String> gets = StandInServer.hits("/phone/get.php");
        // The newest request went to the full get.php URL of the ad server.
        assertEquals("https://api.adserver.example/phone/get.php", gets.get(gets.size() - 1));
        assertTrue(html(splash).contains(">AD</span>"));
        pageFinished(splash);
        // Once the page has finished, the splash's WebView is the container's first child.
        assertEquals(splash.webView, container.getChildAt(0));
        assertEquals(Collections.singletonList("show"), events);
        // Idling 4 s leaves only "show"; the extra second pushes past the dismiss delay, so the
        // dismiss falls between 4 s and 5 s.
        shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
        assertEquals(1, events.size());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(Arrays.asList("show", "dismiss"), events);

        // a tap on the creative calls wzad.adWebClick: onSplashAdClick, the click trackers with the tap's points, the landing page
        WZAdWebView page = splash.webView;
        // The view records the down point (30,40) and the up point (31,42), and they reach the
        // click tracker as down=30.0x40.0 and up=31.0x42.0.
        page.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 30f, 40f, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 31f, 42f, 0));
        String clickUrl = page.ad.click.get(0);
        page.jsInterface.adWebClick(clickUrl);
        assertEquals("click", events.get(2));
        // Cuts the URL at "&down=" so the match looks only at the tracker's own URL, whatever
        // point values follow.
        String click = clickUrl.substring(0, clickUrl.indexOf("&down="));
        await(() -> !StandInServer.hits(click).isEmpty());
        HttpUrl clicked = HttpUrl.get(StandInServer.hits(click).get(0));
        assertEquals("30.0x40.0|31.0x42.0", clicked.queryParameter("down") + "|" + clicked.queryParameter("up"));
        // The landing page opens in AdActivity, with the ad's lpg passed as the "url" extra.
        Intent landing = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), landing.getComponent().getClassName());
        assertEquals(page.ad.lpg, landing.getStringExtra("url"));
        splash.removeSplashAdView();
        assertEquals(0, container.getChildCount());

        // the next creative is an html splash: its page reports its showing through getShowUrl and closes itself
        AdManager.splashLastUpdate = 0;
        events.clear();
        SplashAdView next = splash("splashapp");
        assertTrue(html(next).contains("(AD)") && html(next).contains("<span id=\"t\">3</span>"));
        pageFinished(next);
        assertEquals(Collections.singletonList("show"), events);
        // Once an html splash's page has finished, the splash runs getShowUrl() in it through a
        // javascript: URL.
        assertEquals("javascript:getShowUrl()", shadowOf(next.webView).getLastLoadedUrl());
        String imp = next.webView.ad.imp.get(0);
        next.webView.jsInterface.setShowUrl(imp);
        // The match uses the part of the impression URL before "&t=", so it holds whatever the t
        // parameter carries when it is sent.
        await(() -> !StandInServer.hits(imp.substring(0, imp.indexOf("&t="))).isEmpty());
        next.webView.jsInterface.splashFinish();
        assertEquals(Arrays.asList("show", "dismiss"), events);
    }

    @Test
    public void aSplashSwitchedOffInTheConfigAsksForNoAd() throws Exception {
        // Switches off the "splash" ad type for this app in the server config. initAdManager then
        // fetches that config and writes it to config.cfg, and the test waits for the file.
        StandInAdServer.switchOff("offsplash", Collections.singleton("splash"));
        AdManager.getInstance().initAdManager(activity, "offsplash");
        await(() -> new File(activity.getFilesDir(), "Uniplay/config.cfg").isFile());
        int asked = requests();
        new SplashAdView(activity, container, "offsplash", listener);
        // The pause and the idle give any background request and any posted callback time to
        // happen before the counts are compared.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asked, requests());
        // The splash reads the config, fails with "AdSwitch Disable" and sends nothing.
        assertEquals(Collections.singletonList("failed AdSwitch Disable"), events);
    }

    @Test
    public void aSecondSplashWithinSixSecondsAsksForNoAd() throws Exception {
        int asked = requests();
        new SplashAdView(activity, container, "againsplash", listener);
        // The second splash is refused at once with APP_FREQUENCY_LIMIT, so events already holds
        // that failure before any request returns. Only the first splash reaches the server, as
        // one request.
        new SplashAdView(activity, container, "againsplash", listener);
        assertEquals(Collections.singletonList("failed " + ErrorCode.APP_FREQUENCY_LIMIT.getCode()), events);
        await(() -> requests() == asked + 1);
    }

    /**
     * In landscape the server has no fitting splash, so each request ends in AD_NOT_FOUND.
     */
    @Test
    @Config(qualifiers = "land")
    public void noFillFailsUntilTheRequestRuleHoldsTheSplashBack() throws Exception {
        // the stand-in's splashes are portrait only
        for (int failure = 1; failure <= 3; failure++) {
            // A final copy, because the lambda cannot capture the loop variable.
            final int failures = failure;
            new SplashAdView(activity, container, "landsplash", listener);
            await(() -> events.size() == failures);
            assertEquals("failed " + ErrorCode.AD_NOT_FOUND.getCode(), events.get(failure - 1));
        }
        // After three no-fill failures, the fourth splash sends no request and fails with
        // NOT_SEND_REQUEST_ONEHOUS_LIMIT.
        int asked = requests();
        new SplashAdView(activity, container, "landsplash", listener);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asked, requests());
        assertEquals("failed " + ErrorCode.NOT_SEND_REQUEST_ONEHOUS_LIMIT.getCode(), events.get(3));
    }
}
