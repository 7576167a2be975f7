/*
 * Closes an AdActivity when its close view is clicked, first telling the shared
 * InterstitialAd.defaultListener that an interstitial closed when the launching intent's ad_type
 * extra is "interst".
 */
package com.prilador.sdk;

import android.view.View;

class AdActivityCloseListener implements View.OnClickListener {

    final AdActivity activity;

    AdActivityCloseListener(AdActivity adActivity) {
        activity = adActivity;
    }

    @Override
    public void onClick(View v) {
        try {
            if (InterstitialAd.defaultListener != null
                    && activity.getIntent().hasExtra(ParserTags.ad_type)
                    && activity.getIntent().getStringExtra(ParserTags.ad_type).equals("interst")) {
                InterstitialAd.defaultListener.onInterstitialAdClose();
                // Cleared after the call so a later click does not report the close again to the
                // same listener.
                InterstitialAd.defaultListener = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Checked so a second click while the activity is already finishing does not call finish
        // again.
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

}
