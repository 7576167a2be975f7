/*
 * Stand-in for Alipay's PayTask (not the real SDK; no payment is made, nothing leaves the machine).
 * It keeps every order string in ORDERS and answers unpaid (resultStatus "6001"), unless a test's own
 * call to payNext() lets the next order be paid ("9000").
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class PayTask {
    public static final List<String> ORDERS = new CopyOnWriteArrayList<>();
    private static volatile boolean sPayNext;

    public PayTask(Activity activity) {
    }

    /** For a test's own call only: the next order is answered paid. */
    public static void payNext() {
        sPayNext = true;
    }

    /**
     * isShowPayLoading is ignored here; the real PayTask shows a loading view when it is true.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        ORDERS.add(orderInfo);
        Map<String, String> result = new HashMap<>();
        if (sPayNext) {
            sPayNext = false;
            result.put("resultStatus", "9000");
            result.put("result", orderInfo);
        } else {
            result.put("resultStatus", "6001");
            result.put("memo", "not paid: the stand-in takes no payment");
        }
        return result;
    }
}
