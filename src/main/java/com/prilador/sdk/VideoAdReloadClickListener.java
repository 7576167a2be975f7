/*
 * Click handler that loads the activity's lpgUrl into its webView again on each press.
 */
package com.prilador.sdk;

import android.view.View;

class VideoAdReloadClickListener implements View.OnClickListener {

    final VideoAdActivity activity;

    VideoAdReloadClickListener(VideoAdActivity videoAdActivity) {
        activity = videoAdActivity;
    }

    @Override
    public void onClick(View v) {
        activity.webView.loadUrl(activity.lpgUrl);
    }

}
