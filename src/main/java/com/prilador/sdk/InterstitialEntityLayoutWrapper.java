/*
 * Supplies the interstitial's WebView and its size to AdActivityContentWrapper, sizing each
 * AdEntity from AdSize for the ad's size type and the screen. In landscape, the width is fitted to
 * the shorter screen side minus 55 px, and the height is scaled by the same ratio. In portrait,
 * the dp size is scaled by density and, if too wide, shrunk to screen width minus 10 px with its
 * aspect ratio kept. A positive adw and adh from the entity override either result. Closing the
 * content notifies the interstitial listener.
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

class InterstitialEntityLayoutWrapper extends AdActivityContentWrapper {

    final InterstitialAd interstitialAd;
    final AdEntity entry;

    InterstitialEntityLayoutWrapper(InterstitialAd interstitialAd, AdEntity entry) {
        super();
        this.interstitialAd = interstitialAd;
        this.entry = entry;
    }

    @Override
    public View getContentView(Activity inActivity) {
        return interstitialAd.webView;
    }

    @Override
    public ViewGroup.LayoutParams getContentLayoutParams() {

        try {
            int orientation = interstitialAd.context.getResources().getConfiguration().orientation;

            // Other orientations, and any exception, fall back to the parent's layout params.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                DisplayMetrics dm = interstitialAd.context.getResources().getDisplayMetrics();
                float density = interstitialAd.context.getResources().getDisplayMetrics().density;
                int screenWidth = dm.widthPixels;
                int screenHeight = dm.heightPixels;
                int width = 0;
                int height = 0;
                // Both branches use the shorter screen side minus 55 px as the width. For example,
                // a 1920x1080 screen gives width 1025, and a type whose AdSize is 300 by 250 then
                // gets height 250 * (1025/300) = 854.
                if (dm.widthPixels >= dm.heightPixels) {
                    width = dm.heightPixels - 55;
                    float vv1 = Float.valueOf(width) / Float.valueOf(AdSize.getAdWidth(interstitialAd.adSizeType));
                    height = (int) (AdSize.getAdHeight(interstitialAd.adSizeType) * vv1);
                } else {
                    width = dm.widthPixels - 55;
                    float vv1 = Float.valueOf(width) / Float.valueOf(AdSize.getAdWidth(interstitialAd.adSizeType));
                    height = (int) (AdSize.getAdHeight(interstitialAd.adSizeType) * vv1);
                }

                // Entity sizes are used as given, in pixels and without density scaling, and only
                // when both are positive.
                if (entry.adw > 0 && entry.adh > 0) {
                    width = entry.adw;
                    height = entry.adh;
                }

                // When this flag is zero, the full screen size replaces every earlier value,
                // including the entity's size.
                if (Constants.video_interstitia_full == 0) {
                    width = ScreenUtils.getScreenWidth(interstitialAd.context);
                    height = ScreenUtils.getScreenHeight(interstitialAd.context);
                }

                SDKLog.e("AdActivityContentWrapper", (" " + width + " " + height + " width " + dm.widthPixels + " " + dm.heightPixels + " "));
                return new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                DisplayMetrics dm = interstitialAd.context.getResources().getDisplayMetrics();
                float density = interstitialAd.context.getResources().getDisplayMetrics().density;
                int width = 0;
                int height = 0;

                // Example: a 300x250 type at density 3 gives 900x750. On a 720 px wide screen that
                // is too wide, so the width becomes 710 and the height 250 * (710/300) = 591.
                width = (int) (AdSize.getAdWidth(interstitialAd.adSizeType) * density);
                height = (int) (AdSize.getAdHeight(interstitialAd.adSizeType) * density);

                if (width > dm.widthPixels) {
                    width = dm.widthPixels - 10;
                    float vv1 = Float.valueOf(width) / Float.valueOf(AdSize.getAdWidth(interstitialAd.adSizeType));
                    height = (int) (AdSize.getAdHeight(interstitialAd.adSizeType) * vv1);
                }

                if (entry.adw > 0 && entry.adh > 0) {
                    width = entry.adw;
                    height = entry.adh;
                }

                SDKLog.e("AdActivityContentWrapper", " " + width + " " + height);
                return new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            SDKLog.e("AdActivityContentWrapper", exception.getMessage());
        }

        return super.getContentLayoutParams();
    }

    @Override
    public void stopContent() {
        super.stopContent();
        // The listener hears about the close after the parent's stopContent has run.
        if (interstitialAd.listener != null) {
            interstitialAd.listener.onInterstitialAdClose();
        }
    }

    @Override
    public void done() {

    }
}
