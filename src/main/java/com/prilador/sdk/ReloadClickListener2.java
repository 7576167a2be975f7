package com.prilador.sdk;

import android.view.View;

class ReloadClickListener2 implements View.OnClickListener {

    final VideoAdActivity activity;

    ReloadClickListener2(VideoAdActivity videoAdActivity) {
        activity = videoAdActivity;
    }

    @Override
    public void onClick(View v) {
        // Reloads the landing page URL held on the activity.
        activity.webView.loadUrl(activity.lpgUrl);
    }

}
