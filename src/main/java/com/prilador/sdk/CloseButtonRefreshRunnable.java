/*
 * Swaps the countdown tip in contentLayer for the close button, placed with the layout params
 * given at construction; if no asset drawable is found for the button size, the old button is
 * removed and a drawn one takes its place first.
 */
package com.prilador.sdk;

import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;

import com.prilador.sdk.utils.Utils;

class CloseButtonRefreshRunnable implements Runnable {

    final VideoAdActivity activity;
    final FrameLayout.LayoutParams params;

    CloseButtonRefreshRunnable(VideoAdActivity videoAdActivity, FrameLayout.LayoutParams layoutParams) {
        activity = videoAdActivity;
        params = layoutParams;
    }

    @Override
    public void run() {
        try {
            Drawable drawable = PicUtils.loadImageFromAsserts(activity, activity.buttonSize);
            if (drawable == null) {
                activity.contentLayer.removeView(activity.closeButton);
                activity.closeButton = Utils.getDrawCloseView(activity, activity.buttonSize);
            }
        } catch (Throwable e) {
        }
        // addView runs even when the asset load threw, so closeButton must have no parent at this
        // point or addView throws.
        activity.contentLayer.addView(activity.closeButton, params);
        activity.contentLayer.removeView(activity.waitTipView);
    }

}
