/*
 * Callbacks for a web view's page start, load finish and click, the click flagged by whether a
 * touch came with it.
 */
package com.prilador.sdk;

import android.webkit.WebView;

public interface WebViewListener {

    // 网页加载完成
    public void onWebViewLoadFinish(WebView webview);

    // 网页开始加载
    public void onPageStarted();

    // 网页点击
    public void onWebViewClick(WebView webview, boolean withTouch);

}
