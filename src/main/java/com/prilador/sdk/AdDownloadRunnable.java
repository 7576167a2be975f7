/*
 * Downloads the video of the VideoAdManager's current adEntity off the calling thread, keyed by
 * the MD5 of its URL and passing the expected vmd5, then stores the outcome in the static
 * videoReady flag and posts 261 on success or 262 on failure to the manager's handler.
 */
package com.prilador.sdk;

import com.prilador.sdk.utils.DownLoadUtil;
import com.prilador.sdk.utils.MD5;

class AdDownloadRunnable implements Runnable {

    final VideoAdManager controller;

    AdDownloadRunnable(VideoAdManager adManager) {
        controller = adManager;
    }

    @Override
    public void run() {
        try {
            boolean result = DownLoadUtil.downloadAd(MD5.getMD5(controller.adEntity.vurl), controller.adEntity.vmd5, controller.adEntity.vurl);
            VideoAdManager.videoReady = result;
            if (result) {
                controller.handler.sendEmptyMessage(261);
            } else {
                controller.handler.sendEmptyMessage(262);
            }
        } catch (Exception e) {
            // An exception also maps to 262; videoReady then keeps whatever value it had before.
            controller.handler.sendEmptyMessage(262);
        }
    }

}
