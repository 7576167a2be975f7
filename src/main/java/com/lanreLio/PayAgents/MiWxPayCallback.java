package com.lanreLio.PayAgents;

import android.util.Log;

import com.lanreLio.BasePayAgent;
import com.lanreLio.PayParams;
import com.xiaomi.hy.dj.PayResultCallback;

/** Hands HyDJ's WeChat pay result (and, through MiAliPayCallback, its Alipay one) back through the agent. */
class MiWxPayCallback implements PayResultCallback {
    private final BasePayAgent agent;
    private final PayParams args;

    MiWxPayCallback(BasePayAgent agent, PayParams args) {
        this.agent = agent;
        this.args = args;
    }

    @Override
    public void onSuccess(String cpOrderId) {
        args.setPayResult(0);
        agent.onPayFinish(args);
    }

    @Override
    public void onError(int code, String msg) {
        Log.w("MiAgent", getClass().getSimpleName() + ": pay failed: " + code + " " + msg);
        args.setPayResult(1);
        agent.onPayFinish(args);
    }
}
