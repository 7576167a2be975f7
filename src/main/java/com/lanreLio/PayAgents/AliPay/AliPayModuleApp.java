/*
 * Alipay module whose pay call starts one AliPayOrderTask per purchase, which fetches and runs the
 * order and reports to the given callback.
 */
package com.lanreLio.PayAgents.AliPay;

import android.app.Activity;

public class AliPayModuleApp extends AliPayModuleBase {
    private static final String TAG = "AliPayApp";

    @Override
    public boolean init() {
        return true;
    }

    @Override
    public void pay(Activity act, int payId, int price, String productName, String productDesc, String userdata, AliPayCallback cb) {
        AliPayOrderTask task = new AliPayOrderTask(this, act, cb, userdata, payId, price, productName, productDesc);
        task.execute();
    }
}
