/*
 * Opens the interstitial once its web view has finished loading. The view is wrapped in a push
 * content wrapper and an optional top-left logo is passed as bitmap bytes. The activity is then
 * started and the entity's impression trackers are reported. Clicks are only logged, and page
 * starts are ignored.
 */
package com.prilador.sdk;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.webkit.WebView;

import com.prilador.sdk.report.ReportRule;
import com.prilador.sdk.utils.SDKLog;

class InterstitialWebViewHandler implements WebViewListener {
    final InterstitialAd ad;
    final Context context;
    final AdEntity entity;

    InterstitialWebViewHandler(InterstitialAd ad, Context context, AdEntity entity) {
        this.ad = ad;
        this.context = context;
        this.entity = entity;
    }

    @Override
    public void onWebViewLoadFinish(WebView view) {
        AdActivityContentWrapper content = new InterstitialPushContentWrapper(this);

        Bundle data = new Bundle();
        // A resource id of 0 means there is no logo, so the bundle then carries no logo bytes.
        if (ad.topLeftLogoRes != 0) {
            Drawable logo = context.getResources().getDrawable(ad.topLeftLogoRes);
            data.putByteArray("video_topleft_logo", PicUtils.bitmap2Bytes(PicUtils.drawableToBitmap(logo)));
        }

        InterstitialAdActivity.startPushActivity(context, content, data);

        // The impression report, with report type 523, is sent on every load-finished call, after
        // the activity start is requested.
        new ReportRule.Builder().arrayList(entity.imp).sendTypeId(523).build()
                .sendReportTrack();
    }

    @Override
    public void onWebViewClick(WebView view, boolean isDownLoad) {
        SDKLog.e("onWebViewClick", "222frontWebView-onWebViewClick");
    }

    @Override
    public void onPageStarted() {
        // No action needed
    }
}
