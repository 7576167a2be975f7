/*
 * Caches one AdEntity's video for a given app id and reports back to VideoAdManager: the result
 * goes into the static videoReady flag, into readyMap under that app id when it is not empty, and
 * into a 261 (ready) or 262 (failed) message whose obj is the app id.
 */
package com.prilador.sdk;

import android.os.Message;

import com.prilador.sdk.utils.DownLoadUtil;
import com.prilador.sdk.utils.MD5;
import com.prilador.sdk.utils.SDKLog;
import com.prilador.sdk.utils.Utils;

class CacheDownloadRunnable implements Runnable {

    final VideoAdManager controller;
    final AdEntity entity;
    final String appId;

    CacheDownloadRunnable(VideoAdManager adManager, AdEntity adEntity, String uniplayAppId) {
        controller = adManager;
        entity = adEntity;
        appId = uniplayAppId;
    }

    @Override
    public void run() {
        try {
            boolean result = DownLoadUtil.downloadAd(MD5.getMD5(entity.vurl), entity.vmd5, entity.vurl);
            VideoAdManager.videoReady = result;
            if (!Utils.stringIsEmpty(appId)) {
                controller.readyMap.put(appId, result);
            }
            if (result) {
                Message msg = controller.handler.obtainMessage();
                SDKLog.e(this.getClass().getName(), "uniplayAppid1:" + controller.u_appid);
                // VideoCacheHandler turns obj back into a string to choose between the app-id
                // listener and the plain videoAdListener.
                msg.obj = appId;
                msg.what = 261;
                controller.handler.sendMessage(msg);
            } else {
                Message msg = controller.handler.obtainMessage();
                msg.obj = appId;
                msg.what = 262;
                controller.handler.sendMessage(msg);
            }
        } catch (Exception e) {
            // This failure message carries no obj, unlike the ones above, and readyMap is left
            // unchanged.
            controller.handler.sendEmptyMessage(262);
        }
    }

}
