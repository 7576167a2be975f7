/*
 * When the application is created, reads AppId and AppKey from the same fee file MiAgent uses and
 * initializes HyDJ with them, reporting through MiInitCallback.
 */
package com.lanreLio.PayAgents;

import android.app.Application;
import android.content.Context;

import com.lanreLio.BasePayApplicationAgent;
import com.lanreLio.FeeInfo;
import com.xiaomi.hy.dj.HyDJ;

public class MiApplicationAgent extends BasePayApplicationAgent {
    String TAG = "MiApplicationAgent";

    @Override
    public void attachBaseContext(Application app, Context base) {
    }

    @Override
    public void onCreate(Application app) {
        FeeInfo info = new FeeInfo();
        info.loadXmlFile(app, MiAgent.PAYFILE);

        String appId = info.getValue("AppId");
        String appKey = info.getValue("AppKey");
        // If either key is missing from the file, HyDJ is not initialized here.
        if (appId != null && appKey != null) {
            HyDJ.init(app, appId, appKey, new MiInitCallback(this));
        }
    }

    @Override
    public int getPayType() {
        return 0;
    }
}
