/*
 * Runs AliPayAgent end to end: it sends a sign request, which StandInServer records as a hit,
 * passes the order to PayTask and reports a code through the PayParams callback. setUp clears the
 * recorded hits and PayTask orders, which persist across tests. The tests pin the request sent,
 * the order string PayTask receives, and the codes: 0 paid, 1 unpaid, -2 not initialised, -3
 * unknown item or price.
 */
package com.lanreLio.PayAgents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;

import com.alipay.sdk.app.PayTask;
import com.lanreLio.PayParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.PaySignServer;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AliPayAgentTest {
    /**
     * Every callback result lands here in arrival order, so a test checks both which params were
     * reported and how often.
     */
    private final List<PayParams> results = new ArrayList<>();
    private Activity activity;
    private AliPayAgent agent;

    @Before
    public void setUp() throws Exception {
        PaySignServer.start();
        StandInServer.HITS.clear();
        PayTask.ORDERS.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        agent = new AliPayAgent();
    }

    private PayParams pay(int payId, int price) throws InterruptedException {
        PayParams params = new PayParams(payId, price, "user-1", results::add);
        int before = results.size();
        agent.pay(activity, params);
        // The result may arrive asynchronously, so the loop idles the main looper and sleeps, up
        // to 1000 rounds of 10 ms, until the list grows.
        for (int i = 0; i < 1000 && results.size() == before; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return params;
    }

    @Test
    public void paysWithTheOrderFromTheSignServerAndAnUnpaidAnswerIsAFailure() throws Exception {
        assertTrue(agent.init(activity));

        PayParams params = pay(1, 600);

        assertEquals(Collections.singletonList(params), results);
        assertEquals(1, params.getPayResult());
        assertEquals("ali_gems_60", params.getPayCode());
        assertEquals("com.prilador.sdk-60 gems", params.getPayDesc());
        List<String> hits = StandInServer.hits("zf.pay-service.example:8998/alisign?value=");
        assertEquals(1, hits.size());
        // The request carries the order fields as a query string, base64-encoded into the value
        // parameter.
        String sent = new String(Base64.decode(Uri.parse(hits.get(0)).getQueryParameter("value"), Base64.DEFAULT));
        assertEquals("package=com.prilador.sdk&appid=10001&pid=20001&lsn=lsn-example&imei=&imsi=&chlid=channel-example"
                + "&userdata=user-1&payType=ali&payGoodsId=1&payPrice=600"
                + "&paySubject=com.prilador.sdk-60 gems&payBody=com.prilador.sdk-60 gems", sent);
        assertEquals(1, PayTask.ORDERS.size());
        // A price of 600 appears as total_amount 6.00; out_trade_no is the package, the pay id and
        // a number that changes per order.
        assertTrue(PayTask.ORDERS.get(0), PayTask.ORDERS.get(0).matches("app_id=10001&out_trade_no=com.prilador.sdk.1.\\d+"
                + "&total_amount=6.00&subject=com.prilador.sdk-60 gems&body=com.prilador.sdk-60 gems&passback_params=user-1"));
    }

    @Test
    public void a9000AnswerSetByTheTestIsASuccess() throws Exception {
        agent.init(activity);
        // payNext makes the next PayTask answer a paid one, so the agent reports 0.
        PayTask.payNext();

        assertEquals(0, pay(2, 3000).getPayResult());
    }

    @Test
    public void anUnknownItemIsMinus3() throws Exception {
        agent.init(activity);

        // Pay id 9 is unknown and pay id 1 does not cost 3000; both stop before any request.
        assertEquals(-3, pay(9, 600).getPayResult());
        assertEquals(-3, pay(1, 3000).getPayResult());
        assertTrue(StandInServer.HITS.isEmpty());
    }

    @Test
    public void payingBeforeInitIsMinus2AndInitialises() throws Exception {
        assertFalse(agent.isInited());

        // Paying before init fails with -2 yet leaves the agent initialised, with no request sent.
        assertEquals(-2, pay(1, 600).getPayResult());
        assertTrue(agent.isInited());
        assertTrue(StandInServer.HITS.isEmpty());
    }
}
