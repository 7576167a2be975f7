/*
 * Runs one Alipay purchase off the main thread: onPreExecute shows a progress dialog,
 * doInBackground builds a query of device and product fields, fetches a signed order string from a
 * server and hands it to PayTask.payV2, and onPostExecute dismisses the dialog and turns the SDK's
 * result map into a callback call. An AsyncTask instance can be executed only once, so each
 * purchase needs a new task.
 */
package com.lanreLio.PayAgents.AliPay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.prilador.sdk.utils.Base64;
import com.google.extra.platform.Utils;
import com.libVigame.base.HttpUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;

class AliPayOrderTask extends AsyncTask<Void, Void, Map<String, String>> {
    final AliPayCallback callback;
    final AliPayModuleApp module;
    /**
     * Set in onPreExecute; the null check in onPostExecute covers a dialog that was never shown.
     */
    ProgressDialog dialog = null;
    final Activity context;
    final String userdata;
    final int payId;
    final int payPrice;
    final String productName;
    final String productDesc;

    AliPayOrderTask(AliPayModuleApp module, Activity context, AliPayCallback callback, String userdata, int payId, int payPrice, String productName, String productDesc) {
        super();
        this.module = module;
        this.context = context;
        this.callback = callback;
        this.userdata = userdata;
        this.payId = payId;
        this.payPrice = payPrice;
        this.productName = productName;
        this.productDesc = productDesc;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Locale lc = Locale.getDefault();
        String language = lc.getLanguage();
        // Dialog text follows the default locale's language: any zh locale gets Chinese text,
        // every other language English.
        if (language.equalsIgnoreCase("zh")) {
            dialog = ProgressDialog.show(context, "提示", "正在支付...");
        } else {
            dialog = ProgressDialog.show(context, "Tips", "Waiting for Pay...");
        }

    }

    @Override
    protected void onPostExecute(Map<String, String> result) {
        if (dialog != null)
            dialog.dismiss();

        // Null means the query could not be encoded or no order came back, so the user gets a
        // try-later failure message without any status check.
        if (result == null) {
            callback.onPayFail("支付失败，获取支付信息错误，请稍后再试！");
            return;
        }

        String str = null, resultStatus = null, memo = null;
        // Only resultStatus decides the outcome below; result and memo are read but not passed on.
        for (String key : result.keySet()) {
            if (TextUtils.equals(key, "resultStatus")) {
                resultStatus = result.get(key);
            } else if (TextUtils.equals(key, "result")) {
                str = result.get(key);
            } else if (TextUtils.equals(key, "memo")) {
                memo = result.get(key);
            }
        }

        // Status 9000 counts as success; any other value, or a missing resultStatus key, counts as
        // failure.
        if ("9000".equals(resultStatus)) {
            callback.onPaySuccess("支付成功");
        } else {
            callback.onPayFail("支付失败");
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected Map<String, String> doInBackground(Void... arg0) {
        String params = "package=" + Utils.get_package_name();
        params += ("&appid=" + Utils.get_appid());
        params += ("&pid=" + Utils.get_prjid());
        params += ("&lsn=" + Utils.get_lsn());
        params += ("&imei=" + Utils.get_imei());
        params += ("&imsi=" + Utils.get_imsi());
        params += ("&chlid=" + Utils.get_mmid());
        params += "&userdata=" + userdata;
        params += "&payType=ali";
        params += "&payGoodsId=" + payId;
        params += ("&payPrice=" + payPrice);
        params += ("&paySubject=" + productName);
        params += ("&payBody=" + productDesc);           // 商品详情

        // Fields are joined raw with & and =, then the whole string is Base64-encoded and
        // URL-encoded so it travels as the single value parameter.
        params = Base64.encode(params.getBytes());
        String psParams = "";
        try {
            psParams = URLEncoder.encode(params, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            // Returning null makes onPostExecute report the order-fetch failure.
            return null;
        }

        String request = "http://zf.pay-service.example:8998/alisign?value=" + psParams;
        String orderParam = HttpUtil.get(request);
        // A null or empty response means no signed order, which onPostExecute reports as a
        // failure.
        if (orderParam == null || orderParam.length() == 0) {
            return null;
        }

        PayTask alipay = new PayTask(context);
        // payV2 blocks until the SDK's pay flow ends, which is why it runs in doInBackground;
        // false turns off the SDK's own loading indicator.
        Map<String, String> result = alipay.payV2(orderParam, false);
        Log.i("AliPayApp", result.toString());

        return result;
    }
}
