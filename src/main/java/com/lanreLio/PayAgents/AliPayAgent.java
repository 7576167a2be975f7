/*
 * Pay agent for pay type 10 that looks up a fee item in feedata_ali.xml for each purchase and
 * hands it to AliPayLoader, whose result comes back through AliPayResultCallback. Purchases made
 * before init has finished fail at once with -2, and an unknown fee item ends with -3.
 */
package com.lanreLio.PayAgents;

import android.app.Activity;

import com.google.extra.platform.Utils;
import com.lanreLio.BasePayAgent;
import com.lanreLio.FeeInfo;
import com.lanreLio.PayAgents.AliPay.AliPayLoader;
import com.lanreLio.PayParams;

public class AliPayAgent extends BasePayAgent {
    private static final String TAG = "AliPayAgent";
    public static final int PAYTYPE = 10;
    public static final int PAYATTR = 2;
    public static final String PAYFILE = "feedata_ali.xml";

    @Override
    public String getFeeInfoFileName() {
        return PAYFILE;
    }

    @Override
    public int getPayType() {
        return PAYTYPE;
    }

    @Override
    public int getPayAttribute() {
        return PAYATTR;
    }

    @Override
    public boolean init(Activity act) {
        // A second call after a successful init returns true without loading anything again.
        if (isInited()) {
            return true;
        }
        boolean succ = false;
        // Init finishes only when both the fee file and AliPayLoader succeed; otherwise
        // onInitFinish is not called and a later pay tries init again.
        if (initFeeInfo(act)) {
            if (AliPayLoader.init(act)) {
                onInitFinish();
                succ = true;
            }
        }
        return succ;
    }

    @Override
    public void pay(Activity act, PayParams args) {
        if (!isInited()) {
            // Starts init for later attempts but still fails this purchase with -2.
            init(act);
            args.setPayResult(-2);
            onPayFinish(args);
            return;
        }

        int pid = args.getPayId();
        int price = args.getPayPrice();
        FeeInfo.FeeItem fee = mFeeInfo.getFeeItem(pid, price);
        boolean succ = false;
        if (fee != null) {
            String code = fee.getCode();
            // The app name is put in front of the fee description, e.g. app Foo with fee 100 Gems
            // gives Foo-100 Gems, used as both subject and body.
            String productName = Utils.getAppName() + "-" + fee.getDesc();
            String productDesc = productName;
            args.setPayCode(code);
            args.setPayDesc(productName);
            AliPayLoader.pay(act, pid, price, productName, productDesc, args.getUserdata(),
                    new AliPayResultCallback(this, args));
            succ = true;
        }

        if (!succ) {
            args.setPayResult(-3);
            onPayFinish(args);
        }
    }
}
