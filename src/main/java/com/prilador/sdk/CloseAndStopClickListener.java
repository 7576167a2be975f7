/*
 * Click handler that closes the video ad through the activity and then stops adContent when one is
 * set.
 */
package com.prilador.sdk;

import android.view.View;

class CloseAndStopClickListener implements View.OnClickListener {

    final VideoAdActivity activity;

    CloseAndStopClickListener(VideoAdActivity videoAdActivity) {
        activity = videoAdActivity;
    }

    @Override
    public void onClick(View v) {
        activity.closeAd();
        if (activity.adContent != null) {
            activity.adContent.stopContent();
        }
    }

}
