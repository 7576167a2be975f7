package com.lanreLio.PayAgents.AliPay;

import android.app.Activity;

/** Loads the Alipay module and pays through it. */
public class AliPayLoader {
    private static AliPayModuleBase sModule;

    public static boolean init(Activity act) {
        AliPayModuleBase module = new AliPayModuleApp();
        if (!module.init()) {
            return false;
        }
        sModule = module;
        return true;
    }

    public static void pay(Activity act, int payId, int price, String productName, String productDesc, String userdata, AliPayCallback cb) {
        sModule.pay(act, payId, price, productName, productDesc, userdata, cb);
    }
}
