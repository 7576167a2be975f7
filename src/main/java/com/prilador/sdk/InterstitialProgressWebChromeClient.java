/*
 * Watches load progress of the interstitial WebView and, when it reaches 100 while the activity's
 * ready flag is set, calls the page's getShowUrl JavaScript function.
 */
package com.prilador.sdk;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.prilador.sdk.utils.SDKLog;

class InterstitialProgressWebChromeClient extends WebChromeClient {

    final InterstitialAdActivity activity;
    final WebView webView;

    InterstitialProgressWebChromeClient(InterstitialAdActivity activity,WebView webView){
        this.activity = activity;
        this.webView = webView;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        SDKLog.e(this.getClass().getName(), "xxxxx-onProgressChanged;" + newProgress);
        if (newProgress == 100 && activity.ready) {
            webView.loadUrl("javascript:getShowUrl()");
            // Clearing ready makes later 100% callbacks, such as from a reload, skip the call
            // until the activity sets the flag again.
            activity.ready = false;
            SDKLog.e(this.getClass().getName(), "xxxxx-javascript:getShowUrl()");
        }
    }
}
