/*
 * WebView preset for ad pages: JavaScript and plugins are on, and the default zoom is chosen from
 * the static DeviceInfo.densityDpi.
 */
package com.prilador.sdk;

import android.content.Context;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;
import android.webkit.WebView;

class AdWebView  extends WebView {

    AdWebView(Context context) {
       super(context);
        getSettings().setRenderPriority(WebSettings.RenderPriority.NORMAL);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setPluginState(WebSettings.PluginState.ON);//webview标签插件性支持
        //设置缩放
        WebSettings.ZoomDensity mDensity =WebSettings.ZoomDensity.MEDIUM;
        // Only the exact buckets 120, 160 and 240 dpi are matched; any other value, such as 320 or
        // 480, keeps the MEDIUM set above.
        switch (DeviceInfo.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                //120 device
                mDensity = WebSettings.ZoomDensity.CLOSE;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                //160 device
                mDensity = WebSettings.ZoomDensity.MEDIUM;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                //240 device
                mDensity = WebSettings.ZoomDensity.FAR;
                break;
        }
        getSettings().setDefaultZoom(mDensity);
    }

}
