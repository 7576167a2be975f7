/*
 * Closes the interstitial ad when the view this listener is attached to is clicked, by calling the
 * activity's finishAd.
 */
package com.prilador.sdk;

import android.view.View;

// Click listener that closes the ad activity
class InterstitialCloseClickListener implements View.OnClickListener {
    final InterstitialAdActivity activity;

    InterstitialCloseClickListener(InterstitialAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finishAd();
    }
}
