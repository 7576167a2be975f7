package com.lanreLio.PayAgents.AliPay;

import android.app.Activity;

/** A way of paying with Alipay. */
public abstract class AliPayModuleBase {
    public abstract boolean init();

    public abstract void pay(Activity act, int payId, int price, String productName, String productDesc, String userdata, AliPayCallback cb);
}
