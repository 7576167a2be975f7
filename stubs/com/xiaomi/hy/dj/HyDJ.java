/*
 * Stand-in for the HyDJ pay SDK (not the real SDK; no payment is made, nothing leaves the machine).
 * It keeps every call in CALLS ("init appId appKey", "wx|ali chargeCode cpOrderId") and answers each
 * payment unpaid, unless a test's own call to payNext() lets the next one be paid. Paying before
 * init and onMainActivityCreate is refused.
 */
package com.xiaomi.hy.dj;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.xiaomi.hy.dj.purchase.RepeatPurchase;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HyDJ {
    public static final int CODE_NOT_INITED = 1;
    public static final int CODE_UNPAID = 2;
    public static final List<String> CALLS = new CopyOnWriteArrayList<>();
    private static final HyDJ sInstance = new HyDJ();
    private static volatile boolean sPayNext;
    private String appId;
    private Activity mainActivity;

    public static void init(Application app, String appId, String appKey, InitCallback callback) {
        keep("init " + appId + " " + appKey);
        if (appId.isEmpty() || appKey.isEmpty()) {
            callback.onInitFail(CODE_NOT_INITED, "no AppId or AppKey");
            return;
        }
        sInstance.appId = appId;
        callback.onInitSuccess();
    }

    public static HyDJ getInstance() {
        return sInstance;
    }

    /** For a test's own call only: the next payment is answered paid. */
    public static void payNext() {
        sPayNext = true;
    }

    public void onMainActivityCreate(Activity act) {
        mainActivity = act;
    }

    public void wxPay(Activity act, RepeatPurchase purchase, PayResultCallback callback) {
        pay("wx", purchase, callback);
    }

    public void aliPay(Activity act, RepeatPurchase purchase, PayResultCallback callback) {
        pay("ali", purchase, callback);
    }

    private void pay(String channel, RepeatPurchase purchase, PayResultCallback callback) {
        keep(channel + " " + purchase.getChargeCode() + " " + purchase.getCpOrderId());
        if (appId == null || mainActivity == null) {
            callback.onError(CODE_NOT_INITED, "HyDJ is not initialised");
        } else if (sPayNext) {
            sPayNext = false;
            callback.onSuccess(purchase.getCpOrderId());
        } else {
            callback.onError(CODE_UNPAID, "not paid: the stand-in takes no payment");
        }
    }

    private static void keep(String call) {
        CALLS.add(call);
        Log.i("HyDJ", call);
    }
}
