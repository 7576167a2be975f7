/*
 * Robolectric tests for MiAgent and MiNativeAgent that check the status each ADParam reaches for
 * banner, video and interstitial requests, both before and after the MimoSdk start that
 * loadAdSource triggers. setUp puts the start flags back to their unstarted values
 * (MiInitUtil.canInitSdk, MiInitUtil.successFlag, MimoSdk.sReady) and clears the stats list kept
 * by ADManager, so no test sees another's start or entries. Tests build agents through agent(),
 * which inits on a fresh activity, or started(), which also starts the SDK and drains the main
 * looper. They then move the paused main looper with idle() or idleFor so that posted callbacks
 * and delayed retries run. Stats lists are compared whole, so both the entries and their order
 * matter.
 */
package com.norneVio.ADAgents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.miui.zeus.mimo.sdk.MimoSdk;
import com.norneVio.ADManager;
import com.norneVio.ADParam;
import com.norneVio.ADParam.Status;
import com.norneVio.ADSourceParam;
import com.norneVio.BaseADAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MiAgentsTest {
    /**
     * One source id serves every test that needs a successful start;
     * aFailedStartIsTriedAgainByTheNextCall passes an empty id instead to make the start fail.
     */
    private static final ADSourceParam SOURCE = new ADSourceParam("2882303761517411490");
    private Activity activity;
    private List<String> stats;

    @Before
    public void setUp() throws Exception {
        // The SDK start is once per process: put it back to "not started" for each test.
        setStatic(MiInitUtil.class, "canInitSdk", true);
        // successFlag is assigned directly, while the other two flags go through setStatic by
        // reflection.
        MiInitUtil.successFlag = false;
        setStatic(MimoSdk.class, "sReady", false);
        // Cleared here so that each test's stats assertions see only the entries its own calls
        // produced.
        stats = ADManager.getInstance().getStats();
        stats.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * A null receiver is what Field.setBoolean takes for a static field, and setAccessible lets it
     * reach non-public fields; if a field is renamed, getDeclaredField throws NoSuchFieldException
     * and setUp fails.
     */
    private static void setStatic(Class<?> type, String name, boolean value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.setBoolean(null, value);
    }

    /**
     * Returns the same agent typed as its own subclass, so tests can chain it into a local of type
     * MiAgent or MiNativeAgent and reach that class's members.
     */
    private <T extends BaseADAgent> T agent(T agent) {
        agent.init(activity);
        return agent;
    }

    /**
     * The idle is needed because the start's results are delivered on the main looper; without it
     * the agent would still see an unstarted SDK when the test continues.
     */
    private <T extends BaseADAgent> T started(T agent) {
        agent(agent).loadAdSource(SOURCE);
        idle();
        return agent;
    }

    /**
     * Runs only the tasks already due and does not move the looper clock, so delayed work such as
     * the one-second interstitial retry waits for idleFor.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Converts dp to pixels with the system density, rounded; for example, at density 1.5, dp(50)
     * = Math.round(75.0) = 75.
     */
    private static int dp(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    @Test
    public void sdkStartReplaysTheWaitingBannerVideoAndInterstitial() {
        MiAgent agent = agent(new MiAgent());
        ADParam banner = new ADParam(1, "banner-pos");
        ADParam video = new ADParam(2, "video-pos");
        ADParam plaque = new ADParam(3, "plaque-pos");
        // Banner and interstitial requests made before the start fail at once, while the video
        // request stays at NONE; once the SDK is ready, all three are replayed.
        agent.loadBanner(banner);
        agent.openBanner(banner);
        agent.loadVideo(video);
        agent.loadIntersitial(plaque);
        idle();
        assertEquals(Status.LOAD_FAIL, banner.getStatus());
        assertEquals(Status.NONE, video.getStatus());
        assertEquals(Status.LOAD_FAIL, plaque.getStatus());

        agent.loadAdSource(SOURCE);
        idle();
        // The replay opens the banner because openBanner was already asked for, and it loads the
        // video and the interstitial.
        assertTrue(MimoSdk.isSdkReady());
        assertEquals(Status.OPENED, banner.getStatus());
        assertEquals(Status.LOAD_SUCCESS, video.getStatus());
        assertEquals(Status.LOAD_SUCCESS, plaque.getStatus());
        // The banner's early failure is recorded first, then the replayed entries in banner,
        // video, interstitial order; each entry starts with the id of its ADParam.
        assertEquals(Arrays.asList("1 0 0", "1 0 1", "1 1 1", "2 0 1", "3 0 1"), stats);
    }

    @Test
    public void laterStartWhileTheFirstIsPendingGetsInitingAndRetries() throws Exception {
        MiAgent first = agent(new MiAgent());
        MiAgent second = agent(new MiAgent());
        ADParam video = new ADParam(4, "video-pos");
        // The second agent's video waits for the start; its own loadAdSource call comes while the
        // first agent's start is still pending, so it logs "mimo initing" and has to retry.
        second.loadVideo(video);
        first.loadAdSource(SOURCE);
        second.loadAdSource(SOURCE);
        idle();
        assertTrue(MimoSdk.isSdkReady());
        // Straight after the first drain the video is still NONE, which shows that the second
        // agent's retry has not yet run.
        assertEquals(Status.NONE, video.getStatus());

        // Polls in real time for up to 50 × 100 ms = 5 s, draining the main looper each round, and
        // stops as soon as the status leaves NONE.
        for (int i = 0; i < 50 && video.getStatus() == Status.NONE; i++) {
            Thread.sleep(100);
            idle();
        }
        assertEquals(Status.LOAD_SUCCESS, video.getStatus());
        boolean initing = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MiAgent")) {
            // The |= keeps the flag true once any "mimo initing" entry has been seen under the
            // MiAgent tag.
            initing |= item.msg.equals("mimo initing");
        }
        assertTrue(initing);
    }

    @Test
    public void aFailedStartIsTriedAgainByTheNextCall() {
        MiAgent agent = agent(new MiAgent());
        // An empty source id makes the start fail; the video asked for afterwards waits until the
        // next loadAdSource with SOURCE succeeds and replays it.
        agent.loadAdSource(new ADSourceParam(""));
        idle();
        assertFalse(MimoSdk.isSdkReady());
        ADParam video = new ADParam(11, "video-pos");
        agent.loadVideo(video);
        agent.loadAdSource(SOURCE);
        idle();
        assertTrue(MimoSdk.isSdkReady());
        assertEquals(Status.LOAD_SUCCESS, video.getStatus());
    }

    @Test
    public void bannerShowsInTheBottomHolderAndCloses() {
        MiAgent agent = started(new MiAgent());
        ADParam banner = new ADParam(5, "banner-pos");
        agent.loadBanner(banner);
        // loadBanner on a started agent succeeds synchronously; no idle is needed before the
        // status check.
        assertEquals(Status.LOAD_SUCCESS, banner.getStatus());
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The holder is found as the first child of the last view added to the content frame, so
        // this cast depends on the banner wrapper being added last.
        FrameLayout holder = (FrameLayout) ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0);
        assertEquals(dp(50), holder.getLayoutParams().height);

        agent.openBanner(banner);
        idle();
        assertEquals(1, holder.getChildCount());
        assertEquals(Status.OPENED, banner.getStatus());
        // A click on the shown banner view turns its status to CLICKED and adds a third stats
        // entry.
        holder.getChildAt(0).performClick();
        assertEquals(Status.CLICKED, banner.getStatus());
        assertEquals(Arrays.asList("5 0 1", "5 1 1", "5 2 1"), stats);

        // closeBanner removes the view and sets CLOSED synchronously, without a looper drain.
        agent.closeBanner(banner);
        assertEquals(0, holder.getChildCount());
        assertEquals(Status.CLOSED, banner.getStatus());
    }

    @Test
    public void interstitialLoadsOnTheRetryAfterOneSecondAndOpens() {
        MiAgent agent = agent(new MiAgent());
        ADParam plaque = new ADParam(6, "plaque-pos");
        agent.loadIntersitial(plaque);
        assertEquals(Status.LOAD_FAIL, plaque.getStatus());
        // Starting the SDK through a different agent class makes it ready, but it does not reload
        // this interstitial; the status stays LOAD_FAIL until the retry runs.
        started(new MiNativeAgent());
        assertEquals(Status.LOAD_FAIL, plaque.getStatus());

        // Moving the clock forward one second fires the delayed retry, which now finds the SDK
        // ready.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Status.LOAD_SUCCESS, plaque.getStatus());
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int before = decor.getChildCount();
        agent.openIntersitial(plaque);
        // Opening the interstitial adds exactly one view to the window's decor view.
        assertEquals(before + 1, decor.getChildCount());
        assertEquals(Status.OPENED, plaque.getStatus());
        // the next interstitial is loaded at once, and opens in turn
        idle();
        assertEquals(Status.LOAD_SUCCESS, plaque.getStatus());
        agent.openIntersitial(plaque);
        // The first interstitial's view is still attached, so the count is before + 2 rather than
        // before + 1.
        assertEquals(before + 2, decor.getChildCount());
        assertEquals(Arrays.asList("6 0 1", "6 1 1", "6 0 1", "6 1 1"), stats);
    }

    @Test
    public void notReadyInterstitialRetriesOnlyOnceAndNothingOpens() {
        MiAgent agent = agent(new MiAgent());
        ADParam plaque = new ADParam(7, "plaque-pos");
        agent.loadIntersitial(plaque);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        int loads = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MiAgent")) {
            loads += item.msg.equals("loadIntersitial adParam.getId:7") ? 1 : 0;
        }
        assertEquals(2, loads);
        assertEquals(Status.LOAD_FAIL, plaque.getStatus());

        // Opening an ad that failed to load leaves its status at LOAD_FAIL and records no stats.
        agent.openIntersitial(plaque);
        idle();
        assertEquals(Status.LOAD_FAIL, plaque.getStatus());
        assertTrue(stats.isEmpty());
    }

    @Test
    public void videoLoadsOpensAndIsRecycledOnClose() {
        MiAgent agent = started(new MiAgent());
        ADParam video = new ADParam(8, "video-pos");
        agent.loadVideo(video);
        idle();
        assertEquals(Status.LOAD_SUCCESS, video.getStatus());
        agent.openVideo(video);
        idle();
        // After the open and a drain, the video runs to its end here and the status becomes
        // CLOSED.
        assertEquals(Status.CLOSED, video.getStatus());

        agent.loadVideo(video);
        idle();
        // closeVideo on a loaded but unopened video releases it, so the following openVideo gives
        // OPEN_FAIL; its stats entry differs from the successful open's in the last field.
        agent.closeVideo(video);
        agent.openVideo(video);
        assertEquals(Status.OPEN_FAIL, video.getStatus());
        assertEquals(Arrays.asList("8 0 1", "8 1 1", "8 0 1", "8 1 0"), stats);
    }

    @Test
    public void nativeInterstitialShowsInTheDialogAndItsCloseButtonRecycles() {
        MiNativeAgent agent = started(new MiNativeAgent());
        ADParam plaque = new ADParam(9, "native-plaque-pos");
        agent.loadIntersitial(plaque);
        assertEquals(Status.LOAD_SUCCESS, plaque.getStatus());
        // getIdentifier returns 0 when the style is missing, so this check guards the dialog that
        // openIntersitial shows.
        assertTrue(activity.getResources().getIdentifier("Mi_NativeExpressDialog", "style", activity.getPackageName()) != 0);

        agent.openIntersitial(plaque);
        idle();
        assertTrue(agent.nativeExpressDialog.isShowing());
        assertEquals(Status.OPENED, plaque.getStatus());
        assertEquals(Arrays.asList("9 0 1", "9 1 1"), stats);
        // The close button is the container's second child, at index 1, after the ad's own view.
        ImageView close = (ImageView) agent.mInterstitialAdContainer.getChildAt(1);
        assertNotNull(close.getDrawable());

        close.performClick();
        assertFalse(agent.nativeExpressDialog.isShowing());
        assertEquals(Status.CLOSED, plaque.getStatus());
        // Clicking close dismisses the dialog, sets CLOSED and empties the ad map, so the next
        // openIntersitial finds nothing and shows no dialog.
        assertTrue(agent.mInterstitialAdMap.isEmpty());
        agent.openIntersitial(plaque);
        idle();
        assertFalse(agent.nativeExpressDialog.isShowing());
    }

    @Test
    public void nativeBannerShowsInTheEightyDpHolderAndCloses() {
        MiNativeAgent agent = started(new MiNativeAgent());
        ADParam banner = new ADParam(10, "native-banner-pos");
        agent.loadBanner(banner);
        assertEquals(Status.LOAD_SUCCESS, banner.getStatus());
        // The native banner holder is 80 dp high, while the ad view placed inside it is 50 dp.
        assertEquals(dp(80), agent.mBannerAdContainer.getLayoutParams().height);

        agent.openBanner(banner);
        idle();
        assertEquals(1, agent.mBannerAdContainer.getChildCount());
        assertEquals(dp(50), agent.mBannerAdContainer.getChildAt(0).getLayoutParams().height);
        assertEquals(Status.OPENED, banner.getStatus());
        assertEquals(Arrays.asList("10 0 1", "10 1 1"), stats);

        agent.closeBanner(banner);
        assertEquals(0, agent.mBannerAdContainer.getChildCount());
        assertEquals(Status.CLOSED, banner.getStatus());
    }
}
