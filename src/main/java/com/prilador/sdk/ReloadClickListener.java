package com.prilador.sdk;

import android.view.View;

class ReloadClickListener implements View.OnClickListener {

    final InterstitialAdActivity activity;

    ReloadClickListener(InterstitialAdActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.webView.loadUrl(activity.lpgUrl);//重新加载页面
    }
}
