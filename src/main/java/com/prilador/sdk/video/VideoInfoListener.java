/*
 * Info listener installed once a video is prepared. When the first video frame renders, it makes
 * the view's background transparent and reports the event as handled; every other info code is
 * left unhandled.
 */
package com.prilador.sdk.video;

import android.graphics.Color;
import android.media.MediaPlayer;

import com.prilador.sdk.utils.SDKLog;

class VideoInfoListener implements MediaPlayer.OnInfoListener {
    final VideoPreparedListener preparedListener;
    
    VideoInfoListener(VideoPreparedListener l){
        this.preparedListener = l;
    }
    
    public boolean onInfo(MediaPlayer mp, int what, int extra){
        if(what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            preparedListener.videoView.setBackgroundColor(Color.TRANSPARENT);
            SDKLog.e("info", "mp.setoninfo-true:");
            return true;
        }else{
            SDKLog.e("info", "mp.setoninfo-false:");
            return false;
        }
    }
}
