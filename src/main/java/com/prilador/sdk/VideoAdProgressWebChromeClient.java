/*
 * Watches load progress of the video ad's web view and, when it reaches 100 while the activity's
 * allowLoad flag is set, calls the page's getShowUrl JavaScript function.
 */
package com.prilador.sdk;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.prilador.sdk.utils.SDKLog;

class VideoAdProgressWebChromeClient extends WebChromeClient {

    final VideoAdActivity activity;
    final WebView webView;

    VideoAdProgressWebChromeClient(VideoAdActivity videoAdActivity, WebView adWebView) {
        super();
        activity = videoAdActivity;
        webView = adWebView;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        SDKLog.e(this.getClass().getName(), "xxxxx-onProgressChanged;" + newProgress);

        // 网页加载完毕
        if (newProgress == 100 && activity.allowLoad) {
            webView.loadUrl("javascript:getShowUrl()");
            // Clearing the flag makes later 100% reports, such as from a reload, skip the call
            // until allowLoad is set again.
            activity.allowLoad = false;
            SDKLog.e(this.getClass().getName(), "xxxxx-javascript:getShowUrl()");
        }
    }

}
