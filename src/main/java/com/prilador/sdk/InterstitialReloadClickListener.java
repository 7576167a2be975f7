/*
 * Click handler that reloads the interstitial's web view from the activity's lpgUrl, whatever page
 * it currently shows.
 */
package com.prilador.sdk;

import android.view.View;

class InterstitialReloadClickListener implements View.OnClickListener {

    final InterstitialAdActivity activity;

    InterstitialReloadClickListener(InterstitialAdActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.webView.loadUrl(activity.lpgUrl);//重新加载页面
    }
}
