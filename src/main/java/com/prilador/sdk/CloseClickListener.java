package com.prilador.sdk;

import android.view.View;

/**
 * Close button handler. It only closes the ad.
 */
class CloseClickListener implements View.OnClickListener {

    final VideoAdActivity activity;

    CloseClickListener(VideoAdActivity videoAdActivity) {
        activity = videoAdActivity;
    }

    @Override
    public void onClick(View v) {
        activity.closeAd();
    }

}
