/*
 * Runnable that puts the close button into the interstitial's content container with the given
 * layout params and removes the wait text; if the close image cannot be loaded from assets at
 * closeButtonSize, the current button is first swapped for a drawn one.
 */
package com.prilador.sdk;

import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;

import com.prilador.sdk.utils.Utils;

class CloseButtonUpdater implements Runnable {

    final InterstitialAdActivity activity;
    final FrameLayout.LayoutParams layoutParams;

    CloseButtonUpdater(InterstitialAdActivity activity,FrameLayout.LayoutParams layoutParams){
        this.activity = activity;
        this.layoutParams = layoutParams;
    }

    @Override
    public void run() {
        try {
            Drawable drawable = PicUtils.loadImageFromAsserts(activity, activity.closeButtonSize);
            // 图片资源不存在时改用绘制的关闭按钮
            if(drawable == null){
                activity.contentContainer.removeView(activity.closeButton);
                activity.closeButton = Utils.getDrawCloseView(activity, activity.closeButtonSize);
            }
        } catch (Throwable e1) {
        }
        activity.contentContainer.addView(activity.closeButton,layoutParams);
        activity.contentContainer.removeView(activity.waitText);
    }

}
