/*
 * Tests AdTracker against Tracker.TRACKED, which holds one line per tracked action: key, package,
 * then the action. The trackEvent call here tags with the host package, the trackAll call with
 * sdk.union.mimo, and trackEventForPackage with the package given. trackMap sends a map as one
 * action, and track2 sends from an executor while obeying the privacy choices in shared
 * preferences. setUp binds AppEnv to the test application and empties the list.
 */
package com.miui.zeus.utils.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.miui.zeus.utils.AppEnv;
import com.miui.zeus.utils.PrivacyUtils;
import com.xiaomi.analytics.Actions;
import com.xiaomi.analytics.Tracker;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdTrackerTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AppEnv.setContext(context);
        Tracker.TRACKED.clear();
    }

    @Test
    public void tracksEventsUnderThePackageOrTheMimoAppId() {
        AdTracker.trackEvent(TrackType.VIEW, "show", "host_key", Collections.singleton("http://m.example/v"));
        // trackAll sends one action per array entry, so "a" and "b" make two lines.
        AdTracker.trackAll(TrackType.CLICK, new String[] {"a", "b"}, "mimosdk_click", null);
        AdTracker.trackEventForPackage(TrackType.VIEW, "show", "key", "com.other.app", null);

        // One line comes from trackEvent, two from trackAll and one from trackEventForPackage.
        assertEquals(4, Tracker.TRACKED.size());
        String first = Tracker.TRACKED.get(0);
        // The action text carries the type, the ex value and the monitor URLs; the n field between
        // them varies and is not checked.
        assertTrue(first, first.startsWith("host_key " + context.getPackageName() + " VIEW{ex=show, n="));
        assertTrue(first, first.endsWith("e=VIEW, monitors=[http://m.example/v]}"));
        assertTrue(Tracker.TRACKED.get(1).startsWith("mimosdk_click sdk.union.mimo CLICK{ex=a"));
        assertTrue(Tracker.TRACKED.get(2).startsWith("mimosdk_click sdk.union.mimo CLICK{ex=b"));
        assertTrue(Tracker.TRACKED.get(3).startsWith("key com.other.app VIEW{ex=show"));
    }

    @Test
    public void trackMapSendsTheParamsAndSkipsAnEmptyOrNullMap() throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("e", "CLICK");
        params.put("pos", "3");
        AdTracker.trackMap("key", "com.host", params);
        AdTracker.trackMap("key", "com.host", Collections.<String, String>emptyMap());
        AdTracker.trackMap("key", "com.host", null);
        AdTracker.trackForDefaultPackage(Actions.newAdAction("LOAD"), "");

        // Only the first map is sent; the empty map, the null map and the trackForDefaultPackage
        // call add nothing.
        assertEquals(Collections.singletonList("key com.host CLICK{e=CLICK, pos=3}"), Tracker.TRACKED);
    }

    @Test
    public void track2HonoursThePrivacyState() throws Exception {
        // With no stored choice yet, the action still goes out, marked TYPE_DEFAULT.
        AdTracker.track2("key", Actions.newAdAction("NOT_AGREED"));
        awaitTracked(1);
        // Agreed but with tracking off, the next action must not be sent.
        prefs(true, false);
        AdTracker.track2("key", Actions.newAdAction("TRACK_OFF"));
        prefs(true, true);
        // Agreed with tracking on, the action goes out marked TYPE_GUID.
        AdTracker.track2("key", Actions.newAdAction("AGREED"));
        awaitTracked(2);
        // A short extra wait lets any late TRACK_OFF send land before the size is checked.
        Thread.sleep(100);

        assertEquals(2, Tracker.TRACKED.size());
        // The checks use contains rather than order, since the executor decides when each action
        // arrives.
        assertTrue(Tracker.TRACKED.contains("key com.miui.systemAdSolution NOT_AGREED{} TYPE_DEFAULT"));
        assertTrue(Tracker.TRACKED.contains("key com.miui.systemAdSolution AGREED{} TYPE_GUID"));
    }

    /** track2 sends on the executor: waits until that many actions have arrived. */
    private static void awaitTracked(int count) throws InterruptedException {
        // Polls every 10 ms, up to 500 times (about 5 s), then returns even if fewer arrived,
        // leaving the assertions to fail.
        for (int i = 0; i < 500 && Tracker.TRACKED.size() < count; i++) {
            Thread.sleep(10);
        }
    }

    private void prefs(boolean agreed, boolean trackEnabled) {
        // commit writes synchronously, so the next track2 call already sees the new values.
        context.getSharedPreferences(PrivacyUtils.PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean(PrivacyUtils.KEY_AGREED, agreed)
                .putBoolean(PrivacyUtils.KEY_TRACK_ENABLED, trackEnabled).commit();
    }
}
