/*
 * Pay agent for pay type 106 that checks permissions and prepares HyDJ for the activity on init.
 * For each purchase it builds a RepeatPurchase from the fee item's charge code and a generated
 * order id and sends it to HyDJ's WeChat or Alipay flow, depending on the price. Results come back
 * through MiWxPayCallback or MiAliPayCallback. Earlier failures report -2 when the agent is not
 * inited, or -3 when there is no fee item or no code.
 */
package com.lanreLio.PayAgents;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.lanreLio.BasePayAgent;
import com.lanreLio.FeeInfo;
import com.lanreLio.PayParams;
import com.xiaomi.hy.dj.HyDJ;
import com.xiaomi.hy.dj.purchase.RepeatPurchase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class MiAgent extends BasePayAgent {
    private static final String TAG = "MiAgent";
    public static final int PAYTYPE = 106;
    public static final int PAYATTR = 3;
    public static final String PAYFILE = "feedata_mi.xml";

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
        // An agent that is already inited returns true without repeating the HyDJ setup.
        if (isInited()) {
            return true;
        }
        boolean succ = false;
        // The permission check and HyDJ activity setup run only once the fee file loads; a failed
        // load leaves the agent uninited, so pay reports -2.
        if (initFeeInfo(act)) {

            MiSinglePayPermissionUtil.checkAndRequestPermissions(act);
            HyDJ.getInstance().onMainActivityCreate(act);    //支付初始化
            //init succ
            onInitFinish();
            succ = true;
            Log.w(TAG, "init success");
        }
        return succ;
    }

    @Override
    public void pay(Activity act, PayParams args) {
        if (!isInited()) {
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
            String desc = fee.getDesc();
            args.setPayCode(code);
            args.setPayDesc(desc);
            // Integer division by 100 gives whole yuan, e.g. 2999 gives 29 and goes to WeChat,
            // while 3000 gives 30 and goes to Alipay.
            int priceYuan = args.getPayPrice() / 100;
            Log.d(TAG, "price=" + priceYuan);
            if (code != null) {
                RepeatPurchase repeatPurchase = new RepeatPurchase();
                // Each purchase gets a fresh order id from genOrderNum.
                repeatPurchase.setCpOrderId(genOrderNum());
                repeatPurchase.setChargeCode(code);

                if (priceYuan > 0) {
                    if (priceYuan < 30/*30元以内微信*/) {
                        payWithWx(act, repeatPurchase, args);
                    } else {
                        payWithAli(act, repeatPurchase, args);
                    }
                }
                return;
            }
        }

        if (!succ) {
            args.setPayResult(-3);
            onPayFinish(args);
        }
    }

    private void payWithAli(Activity act, RepeatPurchase repeatPurchase, PayParams args) {
        HyDJ.getInstance().aliPay(act, repeatPurchase, new MiAliPayCallback( this, args));
    }

    private void payWithWx(Activity act, RepeatPurchase repeatPurchase, PayParams args) {
        HyDJ.getInstance().wxPay(act, repeatPurchase, new MiWxPayCallback(this, args));
    }

    private String genOrderNum() {
        Date nowDate = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String tmpOrderId = "", orderId = "";
        tmpOrderId += sdf.format(nowDate);
        Random rd = new Random();
        // The id is the 17-digit millisecond timestamp followed by the first four characters of a
        // random unsigned 32-bit value, padded to at least four digits; e.g. 123 prints as 0123,
        // and 4000000000 gives 4000.
        orderId += tmpOrderId + String.format("%04d", rd.nextInt() & 0xffffffffL).substring(0, 4);
        return orderId;
    }

    /**
     * Reads the application label resource and returns null if the lookup throws, such as when the
     * label has no resource id.
     */
    public String getAppName(Activity act) {
        try {
            PackageManager pkgMgr = act.getPackageManager();
            String pkgName = act.getPackageName();
            PackageInfo info = pkgMgr.getPackageInfo(pkgName, 0);
            int resid = info.applicationInfo.labelRes;
            return act.getResources().getString(resid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
