package com.lanreLio.PayAgents.AliPay;

/** The result of one Alipay payment. */
public interface AliPayCallback {
    void onPaySuccess(String msg);

    void onPayFail(String msg);
}
