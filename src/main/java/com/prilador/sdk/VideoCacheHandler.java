/*
 * Receives the cache results that AdDownloadRunnable and CacheDownloadRunnable post to
 * VideoAdManager: 261 means the video is cached, 262 that caching failed. Both reset the manager's
 * loadState to 0 and then choose a listener by the app id carried in the message.
 */
package com.prilador.sdk;

import android.os.Handler;
import android.os.Message;

import com.prilador.sdk.utils.SDKLog;
import com.prilador.sdk.utils.Utils;

class VideoCacheHandler extends Handler {

    final VideoAdManager controller;

    VideoCacheHandler(VideoAdManager adManager) {
        super();
        controller = adManager;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 261:// 缓存成功
                controller.loadState = 0;
                SDKLog.e(this.getClass().getName(), "loadVideo:" + VideoAdManager.videoReady);
                // msg.obj + "" turns a null obj into the string "null"; an app id that
                // Utils.stringIsEmpty deems empty goes to videoAdListener, any other to
                // videoAdStateListener together with the id.
                String readyAppId = msg.obj + "";
                SDKLog.e(this.getClass().getName(), "uniplayAppid2:" + readyAppId);
                if (Utils.stringIsEmpty(readyAppId)) {
                    if (controller.videoAdListener != null) {
                        controller.videoAdListener.onVideoAdReady();
                    }
                } else {
                    if (controller.videoAdStateListener != null) {
                        controller.videoAdStateListener.onVideoAdReadySuccess(readyAppId);
                    }
                }
                break;
            case 262:// 缓存失败
                controller.loadState = 0;
                // Same listener choice as the ready case, with the failure message passed along.
                String failedAppId = msg.obj + "";
                if (Utils.stringIsEmpty(failedAppId)) {
                    if (controller.videoAdListener != null) {
                        controller.videoAdListener.onVideoAdFailed("缓存失败");
                    }
                } else {
                    if (controller.videoAdStateListener != null) {
                        controller.videoAdStateListener.onVideoAdFailed("缓存失败", failedAppId);
                    }
                }
                break;
        }
    }

}
