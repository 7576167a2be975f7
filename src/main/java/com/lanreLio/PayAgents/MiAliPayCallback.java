package com.lanreLio.PayAgents;

import com.lanreLio.BasePayAgent;
import com.lanreLio.PayParams;

/** Hands HyDJ's Alipay pay result back through the agent, the same way as a WeChat one. */
class MiAliPayCallback extends MiWxPayCallback {
    MiAliPayCallback(BasePayAgent agent, PayParams args) {
        super(agent, args);
    }
}
