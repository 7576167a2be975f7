/*
 * Robolectric tests of AdView, the banner view. Once attached, it requests an ad, shows it in a
 * WZAdWebView and reports onAdShow, onAdClick and onAdError through AdListener into events. It
 * also fires impression and click trackers, refreshes after refreshInterval seconds, and holds
 * back under the request, package and switch rules. show() sets the listener before
 * setContentView, so no early callback is lost, and requests() counts the ad requests
 * StandInServer has recorded.
 */
package com.prilador.sdk;

import static com.prilador.sdk.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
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
import org.robolectric.util.ReflectionHelpers;

import okhttp3.HttpUrl;
import standin.StandInAdServer;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AdViewTest {
    private Activity activity;
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final AdListener listener = new AdListener() {
        @Override
        public void onAdShow(Object info) {
            events.add("show");
        }

        @Override
        public void onAdClick() {
            events.add("click");
        }

        @Override
        public void onAdError(String reason) {
            events.add("error " + reason);
        }
    };

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.setUp();
        // The activity is set up and given window focus before any AdView is attached.
        activity = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
    }

    private AdView show(AdView adView) {
        adView.setAdListener(listener);
        activity.setContentView(adView);
        return adView;
    }

    private static int requests() {
        return StandInServer.hits("/phone/get.php").size();
    }

    @Test
    public void showsReportsRefreshesAndReportsClicks() throws Exception {
        AdView adView = show(new AdView(activity, "BannerApp"));
        await(() -> events.contains("show"));
        List<String> gets = StandInServer.hits("/phone/get.php");
        assertEquals("https://" + StandInAdServer.HOST + "/phone/get.php", gets.get(gets.size() - 1));
        AdEntity ad = adView.activeWebView.ad;
        // The impression hit is found by the tracker's URL up to "&t=", and its t parameter must
        // be a positive number.
        String imp = StandInServer.hits(ad.imp.get(0).substring(0, ad.imp.get(0).indexOf("&t="))).get(0);
        assertTrue(Long.parseLong(HttpUrl.get(imp).queryParameter("t")) > 0);

        // the page's part: it finished loading, so the switcher shows it
        shadowOf(adView.activeWebView).getWebViewClient().onPageFinished(adView.activeWebView, "about:blank");
        // Only after onPageFinished does the switcher hold the page.
        assertEquals(1, adView.switcher.getChildCount());

        // the next ad comes after the refresh interval, until the interval is set to 0
        int asked = requests();
        // Moving the looper by one refresh interval brings exactly one more request and a second
        // show.
        shadowOf(Looper.getMainLooper()).idleFor(adView.refreshInterval, TimeUnit.SECONDS);
        await(() -> events.size() == 2);
        assertEquals(asked + 1, requests());
        adView.setRefreshInterval(0);
        // With the interval at 0, sixty seconds of looper time plus a real-time wait bring no
        // further request.
        shadowOf(Looper.getMainLooper()).idleFor(60, TimeUnit.SECONDS);
        Thread.sleep(200);
        assertEquals(asked + 1, requests());

        // a tap on the creative calls wzad.adWebClick: onAdClick, the click trackers with the tap's points, the landing page
        WZAdWebView page = adView.standbyWebView;
        page.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10f, 20f, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 12f, 21f, 0));
        String clickUrl = page.ad.click.get(0);
        // Calls the page's bridge method directly, as the creative's script would.
        page.jsInterface.adWebClick(clickUrl);
        // Index 2, after the two shows.
        assertEquals("click", events.get(2));
        // The click hit is matched by the URL up to "&down=", and the tap's points come back as
        // the down and up parameters.
        String click = clickUrl.substring(0, clickUrl.indexOf("&down="));
        await(() -> !StandInServer.hits(click).isEmpty());
        HttpUrl clicked = HttpUrl.get(StandInServer.hits(click).get(0));
        assertEquals("10.0x20.0|12.0x21.0", clicked.queryParameter("down") + "|" + clicked.queryParameter("up"));
        Intent landing = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), landing.getComponent().getClassName());
        assertEquals(page.ad.lpg, landing.getStringExtra("url"));

        // a link in the creative opens the landing page and sends the click trackers too
        shadowOf(page).getWebViewClient().onPageStarted(page, page.ad.lpg, null);
        await(() -> StandInServer.hits(click).size() == 2);
        assertEquals(page.ad.lpg, shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void aBannerGoesOnAskingWhileAnotherIsDetachedAndAsksAgainWhenReattached() throws Exception {
        FrameLayout screen = new FrameLayout(activity);
        activity.setContentView(screen);
        AdView adView = new AdView(activity, "TwoBannersApp");
        adView.setAdListener(listener);
        screen.addView(adView);
        await(() -> events.size() == 1);
        // The second AdView is attached hidden and then removed; the first must still refresh once
        // (two shows) and ask again when reattached (three shows).
        AdView other = new AdView(activity, "TwoBannersApp");
        other.setVisibility(View.GONE);
        screen.addView(other);
        screen.removeView(other);
        shadowOf(Looper.getMainLooper()).idleFor(adView.refreshInterval, TimeUnit.SECONDS);
        await(() -> events.size() == 2);
        screen.removeView(adView);
        screen.addView(adView);
        await(() -> events.size() == 3);
        assertEquals(Arrays.asList("show", "show", "show"), events);
    }

    @Test
    public void belowApi17TheAdPageGetsNoBridge() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to JELLY_BEAN (16); the page then has no "wzad" interface, and finally
        // restores the real value for later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.JELLY_BEAN);
        try {
            assertNull(shadowOf(new WZAdWebView(activity)).getJavascriptInterface("wzad"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void noFillErrorsUntilTheRequestRuleHoldsTheSlotBack() throws Exception {
        // size 7 is a kind 1 (image) banner, which the ad server doesn't fill
        AdView adView = show(new AdView(activity, 7, "NoFillApp"));
        // Each of the three failures is followed by requestAd: failure n is awaited as event n,
        // and after the third failure, requestAd sends no request.
        for (int failure = 1; failure <= 3; failure++) {
            final int failures = failure;
            await(() -> events.size() == failures);
            assertEquals("error no banner of kind 1", events.get(failure - 1));
            adView.requestAd();
        }
        int asked = requests();
        // The wait and drain give a held-back request time to show up before the count is
        // compared.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asked, requests());
        // The fourth event is the request-limit error, not another no-fill error.
        assertEquals("error " + ErrorCode.NOT_SEND_REQUEST_ONEHOUS_LIMIT.getCode(), events.get(3));
    }

    @Test
    public void theAdIsNotShownWhereThePackageRuleExcludesIt() throws Exception {
        PackageInfo advertised = new PackageInfo();
        advertised.packageName = StandInAdServer.ADVERTISED_PKG;
        // With ADVERTISED_PKG installed, the package rule stops the ad: the only event is
        // PKG_RULE_LIMIT, and a rule tracker hit is sent.
        shadowOf(activity.getPackageManager()).installPackage(advertised);
        show(new AdView(activity, "RuleApp"));
        await(() -> !events.isEmpty());
        assertEquals(Collections.singletonList("error " + ErrorCode.PKG_RULE_LIMIT.getCode()), events);
        await(() -> !StandInServer.hits("/track/rule?ad=ruleapp-").isEmpty());
    }

    @Test
    public void aBannerSwitchedOffInTheConfigAsksForNoAd() throws Exception {
        // Switches banners off for the app, then waits until initAdManager has written
        // Uniplay/config.cfg, so the AdView sees the config; it then sends no request and reports
        // only "AdSwitch Disable".
        StandInAdServer.switchOff("offapp", Collections.singleton("banner"));
        AdManager.getInstance().initAdManager(activity, "offapp");
        await(() -> new File(activity.getFilesDir(), "Uniplay/config.cfg").isFile());
        int asked = requests();
        show(new AdView(activity, "OffApp"));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asked, requests());
        assertEquals(Collections.singletonList("error AdSwitch Disable"), events);
    }
}
