package com.lanreLio.PayAgents;

import android.util.Log;

import com.lanreLio.BasePayAgent;
import com.lanreLio.PayAgents.AliPay.AliPayCallback;
import com.lanreLio.PayParams;

/** Hands the Alipay order task's result back through the agent. */
class AliPayResultCallback implements AliPayCallback {
    private final BasePayAgent agent;
    private final PayParams args;

    AliPayResultCallback(BasePayAgent agent, PayParams args) {
        this.agent = agent;
        this.args = args;
    }

    @Override
    public void onPaySuccess(String msg) {
        args.setPayResult(0);
        agent.onPayFinish(args);
    }

    @Override
    public void onPayFail(String msg) {
        Log.w("AliPayAgent", msg);
        args.setPayResult(1);
        agent.onPayFinish(args);
    }
}
