/*
 * Retries the per-app video ad load. VideoAdManager posts it with a 6000 ms delay while a load is
 * in progress, and it calls loadVideoAd again with the saved id.
 */
package com.prilador.sdk;

import com.prilador.sdk.utils.SDKLog;

class DelayedLoadTask implements Runnable {

    final VideoAdManager manager;
    final String adAppId;

    DelayedLoadTask(VideoAdManager manager, String u_appid) {
        this.manager = manager;
        this.adAppId = u_appid;
    }

    @Override
    public void run() {
        manager.loadVideoAd(adAppId);
        SDKLog.e(getClass().getName(),
                "6秒后再次执行-loadVideoAd:" + adAppId
        );
    }
}
