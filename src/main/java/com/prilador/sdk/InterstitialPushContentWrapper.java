/*
 * Lays out the interstitial web view for the push flow that InterstitialWebViewHandler starts, and
 * reaches the ad through that handler. Sizing follows the same orientation rules as the non-push
 * wrapper but ignores entity sizes and the full-screen flag. Only the ad size type and the screen
 * metrics matter. Closing is reported to the ad's listener without a tag.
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

class InterstitialPushContentWrapper extends AdActivityContentWrapper {

    final InterstitialWebViewHandler owner;

    InterstitialPushContentWrapper(InterstitialWebViewHandler owner) {
        this.owner = owner;
    }

    @Override
    public View getContentView(Activity activity) {
        return owner.ad.webView;
    }

    @Override
    public ViewGroup.LayoutParams getContentLayoutParams() {
        try {
            final int ori = owner.ad.context.getResources().getConfiguration().orientation;
            switch (ori) {
                case Configuration.ORIENTATION_LANDSCAPE: // Landscape
                    DisplayMetrics dm2 = owner.ad.context.getResources().getDisplayMetrics();
                    float density2 = owner.ad.context.getResources().getDisplayMetrics().density;

                    int screenWidth2 = dm2.widthPixels;
                    int screenHeight2 = dm2.heightPixels;
                    int surfaceWidth2 = dm2.widthPixels;
                    int surfaceHeight2 = dm2.heightPixels;

                    int vw2 = 0, vh2 = 0;

                    float v2 = 0.0f;
                    // The width is the shorter screen side minus 55 px, and the height follows the
                    // ad type's width-to-height ratio; on 1920x1080 the width is 1025.
                    if (screenWidth2 >= screenHeight2) {
                        vw2 = screenHeight2 - 55;
                        v2 = Float.valueOf(vw2)
                                / Float.valueOf(AdSize.getAdWidth(owner.ad.adSizeType));
                        vh2 = (int) (AdSize.getAdHeight(owner.ad.adSizeType) * v2);
                    } else {
                        vw2 = screenWidth2 - 55;
                        v2 = Float.valueOf(vw2)
                                / Float.valueOf(AdSize.getAdWidth(owner.ad.adSizeType));
                        vh2 = (int) (AdSize.getAdHeight(owner.ad.adSizeType) * v2);
                    }

                    SDKLog.e("AdActivityContentWrapper", " " + vw2 + " " + vh2 + " " + "width " + dm2.widthPixels
                            + " " + dm2.heightPixels + " ");

                    return new FrameLayout.LayoutParams(vw2,
                            vh2, Gravity.CENTER);

                case Configuration.ORIENTATION_PORTRAIT: // Portrait
                    DisplayMetrics dm = owner.ad.context.getResources().getDisplayMetrics();
                    float density = owner.ad.context.getResources().getDisplayMetrics().density;

                    // The ad size is given in dp and multiplied by density; e.g. a height of 250
                    // at density 2.75 truncates 687.5 to 687.
                    int width = (int) (AdSize.getAdWidth(owner.ad.adSizeType) * density);
                    int height = (int) (AdSize.getAdHeight(owner.ad.adSizeType) * density);

                    // Only an ad wider than the screen is shrunk, to the screen width less 10 px,
                    // with the height scaled by the same factor to keep the aspect ratio; a
                    // narrower ad keeps its size.
                    if (width > dm.widthPixels) {
                        float v = Float.valueOf(dm.widthPixels - 10)
                                / Float.valueOf(AdSize
                                .getAdWidth(owner.ad.adSizeType));
                        width = dm.widthPixels - 10;
                        height = (int) (AdSize.getAdHeight(owner.ad.adSizeType) * v);
                    }
                    SDKLog.e("AdActivityContentWrapper", " " + width + " " + height);
                    return new FrameLayout.LayoutParams(width,
                            height, Gravity.CENTER);
            }
        } catch (Exception e) {
            e.printStackTrace();
            SDKLog.e("AdActivityContentWrapper", e.getMessage());
        }
        // Used on any exception and when the orientation is neither landscape nor portrait.
        return super.getContentLayoutParams();
    }

    @Override
    public void stopContent() {
        // Base cleanup runs first, and then the ad's optional listener is told the ad closed.
        super.stopContent();
        if (owner.ad.listener != null) {
            owner.ad.listener.onInterstitialAdClose();
        }
    }

    @Override
    public void done() {

    }

}
