package com.lanreLio.PayAgents;

import android.util.Log;

import com.xiaomi.hy.dj.InitCallback;

/** Logs how HyDJ's init, started by MiApplicationAgent, ended. */
class MiInitCallback implements InitCallback {
    private final MiApplicationAgent agent;

    MiInitCallback(MiApplicationAgent agent) {
        this.agent = agent;
    }

    @Override
    public void onInitSuccess() {
        Log.i(agent.TAG, "HyDJ init success");
    }

    @Override
    public void onInitFail(int code, String msg) {
        Log.w(agent.TAG, "HyDJ init failed: " + code + " " + msg);
    }
}
