/*
 * Supplies the interstitial ad's web view and its layout to the ad activity, and reports closing
 * to the ad's state listener. getContentLayoutParams picks a centred size by screen orientation.
 * The ad entity's own size and a global full-screen setting can override the computed size. Any
 * failure, or any other orientation, falls back to the base class's layout. stopContent passes the
 * stored tag to onInterstitialAdClose.
 */
package com.prilador.sdk;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.prilador.sdk.utils.ScreenUtils;
import com.prilador.sdk.utils.SDKLog;

class InterstitialContentWrapper extends AdActivityContentWrapper {
    final InterstitialAd ad;
    final AdEntity entity;
    final String tag;

    InterstitialContentWrapper(InterstitialAd ad, AdEntity entity, String tag) {
        this.ad = ad;
        this.entity = entity;
        this.tag = tag;
    }

    @Override
    public View getContentView(Activity activity) {
        return ad.webView;
    }

    /**
     * Sizes the ad content from the ad size type and screen metrics; an explicit
     * size on the ad entity takes precedence.
     */
    @Override
    public ViewGroup.LayoutParams getContentLayoutParams() {
        try {
            final int ori = ad.context.getResources().getConfiguration().orientation;
            switch (ori) {
                case Configuration.ORIENTATION_LANDSCAPE: // Landscape
                    DisplayMetrics dm = ad.context.getResources().getDisplayMetrics();
                    float density = ad.context.getResources().getDisplayMetrics().density;
                    int screenWidth = dm.widthPixels;
                    int screenHeight = dm.heightPixels;
                    int surfaceWidth = dm.widthPixels;
                    int surfaceHeight = dm.heightPixels;
                    int vw = 0, vh = 0;
                    float v = 0.0f;

                    // The shorter screen side less 55 px becomes the width, and the height keeps
                    // the ad type's aspect ratio; e.g. 2340x1080 gives width 1025, and a 600x500
                    // ad type gives a scale of 1025/600 ≈ 1.708 and a height of 854.
                    if (screenWidth >= screenHeight) {
                        vw = screenHeight - 55;
                        v = Float.valueOf(vw) / Float.valueOf(AdSize.getAdWidth(ad.adSizeType));
                        vh = (int) (AdSize.getAdHeight(ad.adSizeType) * v);
                    } else {
                        vw = screenWidth - 55;
                        v = Float.valueOf(vw) / Float.valueOf(AdSize.getAdWidth(ad.adSizeType));
                        vh = (int) (AdSize.getAdHeight(ad.adSizeType) * v);
                    }

                    // A size carried on the entity replaces that, scaled to three quarters, so
                    // 800x600 becomes 600x450.
                    if ((entity.adw > 0) && (entity.adh > 0)) {
                        vw = (int) (1.0 * entity.adw * 0.75);
                        vh = (int) (1.0 * entity.adh * 0.75);
                    }
                    // This check comes last, so when the flag is 0 the full screen size wins over
                    // both the computed size and the entity size.
                    if (Constants.video_interstitia_full == 0) {
                        vw = (int) ScreenUtils.getScreenWidth(ad.context);
                        vh = (int) ScreenUtils.getScreenHeight(ad.context);
                    }
                    SDKLog.e("AdActivityContentWrapper", " " + vw + " " + vh + " " + "width " + dm.widthPixels
                            + " " + dm.heightPixels + " ");

                    return new FrameLayout.LayoutParams(vw,
                            vh, Gravity.CENTER);

                case Configuration.ORIENTATION_PORTRAIT: // Portrait
                    DisplayMetrics dm2 = ad.context.getResources().getDisplayMetrics();
                    float density2 = ad.context.getResources().getDisplayMetrics().density;

                    // Portrait starts from the ad type's size converted to pixels by density; e.g.
                    // width 320 at density 3 gives 960 px.
                    int width = (int) (AdSize.getAdWidth(ad.adSizeType) * density2);
                    int height = (int) (AdSize.getAdHeight(ad.adSizeType) * density2);

                    // The size is shrunk only when it is wider than the screen, to the screen
                    // width less 10 px, with the height scaled by the same ratio; width 400 at
                    // density 3 is 1200 on a 1080 px screen, so the width becomes 1070 and the
                    // factor is 1070/400 = 2.675.
                    if (width > dm2.widthPixels) {
                        float v2 = Float.valueOf(dm2.widthPixels - 10) / Float.valueOf(AdSize.getAdWidth(ad.adSizeType));
                        width = dm2.widthPixels - 10;
                        height = (int) (AdSize.getAdHeight(ad.adSizeType) * v2);
                    }

                    // In portrait the entity's size is used as it is, without the 0.75 factor, and
                    // the full-screen flag is not checked.
                    if ((entity.adw > 0) && (entity.adh > 0)) {
                        width = entity.adw;
                        height = entity.adh;
                    }

                    SDKLog.e("AdActivityContentWrapper", " " + width + " " + height);

                    return new FrameLayout.LayoutParams(width,
                            height, Gravity.CENTER);
            }
        } catch (Exception e) {
            e.printStackTrace();
            SDKLog.e("AdActivityContentWrapper", e.getMessage());
        }
        // Reached on any exception and on any orientation that is neither landscape nor portrait.
        return super.getContentLayoutParams();
    }

    @Override
    public void stopContent() {
        // Base cleanup runs before the optional listener is told of the close, with the tag this
        // wrapper was built with.
        super.stopContent();
        if (ad.stateListener != null) {
            ad.stateListener.onInterstitialAdClose(tag);
        }
    }

    @Override
    public void done() {
        // No cleanup needed
    }
}
