/*
 * Supplies an interstitial's WebView and its layout size to AdActivityContentWrapper, sizing from
 * AdSize for the ad's size type and the screen alone, with no per-ad overrides. Landscape fits the
 * ad's width to the shorter screen side minus 55 px and scales the height by the same ratio.
 * Portrait converts the ad size by density and, if it is wider than the screen, shrinks it to
 * screen width minus 10 px with the aspect ratio kept. Closing the content calls the interstitial
 * listener's onInterstitialAdClose.
 */
package com.prilador.sdk;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.prilador.sdk.utils.SDKLog;

class InterstitialLayoutWrapper extends AdActivityContentWrapper {

    final InterstitialAd interstitialAd;

    InterstitialLayoutWrapper(InterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
    }

    @Override
    public View getContentView(Activity inActivity) {
        return interstitialAd.webView;
    }

    @Override
    public ViewGroup.LayoutParams getContentLayoutParams() {

        try {
            int orientation = interstitialAd.context.getResources().getConfiguration().orientation;

            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                DisplayMetrics dm = interstitialAd.context.getResources().getDisplayMetrics();
                float density = interstitialAd.context.getResources().getDisplayMetrics().density;
                int screenWidth = dm.widthPixels;
                int screenHeight = dm.heightPixels;
                int width = 0;
                int height = 0;
                // Example: on a 2340x1080 screen, width = 1080 - 55 = 1025, and a 320 by 480 type
                // gives height 480 * (1025/320) = 1537.
                if (dm.widthPixels >= dm.heightPixels) {
                    width = dm.heightPixels - 55;
                    float vv1 = Float.valueOf(width) / Float.valueOf(AdSize.getAdWidth(interstitialAd.adSizeType));
                    height = (int) (AdSize.getAdHeight(interstitialAd.adSizeType) * vv1);
                } else {
                    width = dm.widthPixels - 55;
                    float vv1 = Float.valueOf(width) / Float.valueOf(AdSize.getAdWidth(interstitialAd.adSizeType));
                    height = (int) (AdSize.getAdHeight(interstitialAd.adSizeType) * vv1);
                }
                SDKLog.e("AdActivityContentWrapper", (" " + width + " " + height + " width " + dm.widthPixels + " " + dm.heightPixels + " "));
                return new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                DisplayMetrics dm = interstitialAd.context.getResources().getDisplayMetrics();
                float density = interstitialAd.context.getResources().getDisplayMetrics().density;
                int width = 0;
                int height = 0;

                // AdSize values are multiplied by density to get pixels; for example, 320 at
                // density 2.0 is 640.
                width = (int) (AdSize.getAdWidth(interstitialAd.adSizeType) * density);
                height = (int) (AdSize.getAdHeight(interstitialAd.adSizeType) * density);

                // Only the width is checked against the screen, and the 10 px margin is taken off
                // before the ratio is computed.
                if (width > dm.widthPixels) {
                    width = dm.widthPixels - 10;
                    float vv1 = Float.valueOf(width) / Float.valueOf(AdSize.getAdWidth(interstitialAd.adSizeType));
                    height = (int) (AdSize.getAdHeight(interstitialAd.adSizeType) * vv1);
                }
                SDKLog.e("AdActivityContentWrapper", " " + width + " " + height);
                return new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            SDKLog.e("AdActivityContentWrapper", exception.getMessage());
        }

        // Reached for orientations other than landscape or portrait, and after any exception.
        return super.getContentLayoutParams();
    }

    @Override
    public void stopContent() {
        super.stopContent();
        if (interstitialAd.listener != null) {
            interstitialAd.listener.onInterstitialAdClose();
        }
    }

    @Override
    public void done() {

    }
}
