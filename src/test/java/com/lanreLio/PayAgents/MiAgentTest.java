/*
 * Checks MiAgent, which pays through HyDJ and reports a code on the PayParams callback, and
 * MiApplicationAgent, which initialises HyDJ. HyDJ.CALLS collects one line per call, read back by
 * the tests: an init line, or a payment's channel, pay code and order number. The callback arrives
 * before pay returns, so results are checked right after the call without polling.
 */
package com.lanreLio.PayAgents;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.lanreLio.PayParams;
import com.xiaomi.hy.dj.HyDJ;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MiAgentTest {
    private final List<PayParams> results = new ArrayList<>();
    private Activity activity;
    private MiAgent agent;

    @Before
    public void setUp() {
        // The application agent runs before CALLS is cleared, so its init line stays out of the
        // other tests' assertions.
        new MiApplicationAgent().onCreate(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        agent = new MiAgent();
        HyDJ.CALLS.clear();
    }

    private PayParams pay(int payId, int price) {
        PayParams params = new PayParams(payId, price, "user-1", results::add);
        agent.pay(activity, params);
        return params;
    }

    @Test
    public void applicationOnCreateStartsHyDJWithTheFeeFilesAppIdAndAppKey() {
        new MiApplicationAgent().onCreate(RuntimeEnvironment.getApplication());

        // The init line holds the app id and then the app key.
        assertEquals(Collections.singletonList("init 2882303761500000001 5170000000001"), HyDJ.CALLS);
    }

    @Test
    public void initAsksForPermissionsAndAnItemUnder30YuanIsPaidByWeChatAndAnsweredUnpaid() {
        assertTrue(agent.init(activity));
        // init asks for phone state and storage write permission, in that order.
        assertArrayEquals(new String[] {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        PayParams params = pay(1, 600);

        assertEquals(Collections.singletonList(params), results);
        assertEquals(1, params.getPayResult());
        assertEquals("mi_gems_60", params.getPayCode());
        assertEquals("60 gems", params.getPayDesc());
        assertEquals(1, HyDJ.CALLS.size());
        // A 600 price goes to the wx channel, and the line ends in a 21-digit order number.
        assertTrue(HyDJ.CALLS.get(0), HyDJ.CALLS.get(0).matches("wx mi_gems_60 \\d{21}"));
    }

    @Test
    public void from30YuanItIsPaidByAlipay() {
        agent.init(activity);

        PayParams params = pay(2, 3000);

        assertEquals(Collections.singletonList(params), results);
        assertEquals(1, params.getPayResult());
        // A 3000 price goes to the ali channel, under pay code mi_gems_300.
        assertTrue(HyDJ.CALLS.get(0), HyDJ.CALLS.get(0).startsWith("ali mi_gems_300 "));
    }

    @Test
    public void aPaidAnswerSetByTheTestComesBackAsPaid() {
        agent.init(activity);
        // payNext makes HyDJ's next answer a paid one, which the agent reports as 0.
        HyDJ.payNext();

        assertEquals(0, pay(1, 600).getPayResult());
        assertEquals(1, results.size());
    }

    @Test
    public void anUnknownItemOrPriceIsMinus3AndPayingBeforeInitIsMinus2() {
        // Each refusal still reaches the callback, three results in all, and none of them calls
        // HyDJ.
        assertEquals(-2, pay(1, 600).getPayResult());
        agent.init(activity);
        assertEquals(-3, pay(9, 600).getPayResult());
        assertEquals(-3, pay(1, 3000).getPayResult());

        assertEquals(3, results.size());
        assertTrue(HyDJ.CALLS.isEmpty());
    }
}
