/*
 * Click handler that only calls closeAd on the video activity; unlike CloseAndStopClickListener it
 * does not stop adContent.
 */
package com.prilador.sdk;

import android.view.View;

class VideoAdCloseClickListener implements View.OnClickListener {

    final VideoAdActivity activity;

    VideoAdCloseClickListener(VideoAdActivity videoAdActivity) {
        activity = videoAdActivity;
    }

    @Override
    public void onClick(View v) {
        activity.closeAd();
    }

}
