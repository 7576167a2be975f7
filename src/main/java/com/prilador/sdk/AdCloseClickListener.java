/*
 * Closes the interstitial on click by calling the activity's finishAd, then stops its content
 * wrapper.
 */
package com.prilador.sdk;

import android.view.View;

/**
 * 关闭广告。
 */
class AdCloseClickListener implements View.OnClickListener{

    final InterstitialAdActivity activity;

    AdCloseClickListener(InterstitialAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finishAd();
        // Skipped when no content wrapper has been set.
        if(activity.contentWrapper != null){
            activity.contentWrapper.stopContent();
        }
    }

}
