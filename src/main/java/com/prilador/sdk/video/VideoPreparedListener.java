/*
 * Prepared listener that tells every registered callback playback is starting, then installs an
 * info listener on the player. A failure while installing it is logged instead of thrown.
 */
package com.prilador.sdk.video;

import android.media.MediaPlayer;

import com.prilador.sdk.utils.SDKLog;

class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    
    final TrackingVideoView videoView;

    VideoPreparedListener(TrackingVideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        for(VideoCallback cb : videoView.callbacks) {
            cb.onVideoPlay(videoView.adHost);
        }

        try{
            mp.setOnInfoListener(new VideoInfoListener(this));
        }catch(Throwable t){
            SDKLog.e("info", "mp.setoninfo-err:"+t.getMessage());
        }
        
    }

}
