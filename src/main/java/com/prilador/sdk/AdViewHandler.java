/*
 * Runs on the handler's thread and drives an AdView through two message codes. Message 257 carries
 * an AdEntity: its HTML is patched with the view's close time and logo, then loaded into a
 * WebView. Message 259 requests a new ad and reposts itself every refreshInterval seconds. The
 * first ad goes into activeWebView, and later ones load into standbyWebView, which is created once
 * and reused. The handler reads and writes the AdView's fields directly, so those fields must be
 * set before messages arrive.
 */
package com.prilador.sdk;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebSettings;

import com.prilador.sdk.basic.RuleManage;
import com.prilador.sdk.report.ReportRule;

/**
 * Handler方式的广告刷新/回调
 */
class AdViewHandler extends Handler {

    final AdView adView;

    AdViewHandler(AdView adView) {
        this.adView = adView;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 257:
                AdEntity adEntity = (AdEntity) msg.obj;
                String pageSource = adEntity.html;
                // Both rewrites work on the same string in turn, so the logo change sees HTML that
                // already has the close time patched in.
                pageSource = RuleManage.getInstance().changeCloseTiem(adView.closeTime, pageSource);
                pageSource = RuleManage.getInstance().changeAdLogo(adView.adLogo, pageSource);
                // Only the first ad builds activeWebView, with a white background. Once that view
                // exists, later ads go to the standby view, which gets a transparent background
                // instead.
                if (adView.activeWebView == null) {
                    adView.activeWebView = new WZAdWebView(adView.context);
                    adView.activeWebView.setAd(adEntity);
                    WebSettings setting = adView.activeWebView.getSettings();
                    setting.setSupportZoom(false);
                    adView.activeWebView.setBackgroundColor(Color.WHITE);
                    adView.activeWebView.setWebViewClient(adView.webClient);
                    // The shared web client is given this entity before the page starts loading.
                    adView.webClient.setAdEntity(adEntity);
                    adView.activeWebView.loadDataWithBaseURL("", pageSource, "text/html", "UTF-8", "");
                    if (adView.adListener != null) {
                        adView.activeWebView.setBannerListener(adView.adListener);
                        // The listener receives this handler, not the AdView, as the onAdShow
                        // argument.
                        adView.adListener.onAdShow(this);
                    }
                } else {
                    if (adView.standbyWebView == null) {
                        adView.standbyWebView = new WZAdWebView(adView.context);
                        adView.standbyWebView.setBackgroundColor(Color.TRANSPARENT);
                        adView.standbyWebView.getSettings().setSupportZoom(false);
                    }
                    adView.standbyWebView.setWebViewClient(adView.webClient);
                    adView.webClient.setAdEntity(adEntity);
                    adView.standbyWebView.setAd(adEntity);
                    adView.standbyWebView.loadDataWithBaseURL("", pageSource, "text/html", "UTF-8", "");
                    if (adView.adListener != null) {
                        adView.standbyWebView.setBannerListener(adView.adListener);
                        adView.adListener.onAdShow(this);
                    }
                }
                // 广告展现上报
                new ReportRule.Builder()
                        .arrayList(adEntity.imp)
                        .sendTypeId(523)
                        .build()
                        .sendReportTrack();
                break;
            case 259:
                // A refreshInterval of -1 ends the cycle, because the message is not reposted. No
                // further refresh runs until something sends 259 again.
                if (adView.refreshInterval == -1) return;
                // Without window focus the request is skipped, but the timer still re-arms, so
                // refreshing resumes on a later tick once focus returns.
                if (adView.self.hasWindowFocus()) {
                    adView.requestAd();
                }
                // Any pending 259 is cleared first, so at most one refresh stays queued. With
                // refreshInterval 30, the next one fires after 30 * 1000 = 30000 ms.
                adView.handler.removeMessages(259);
                adView.handler.sendEmptyMessageDelayed(259, adView.refreshInterval * 1000);
                break;
        }
    }
}
