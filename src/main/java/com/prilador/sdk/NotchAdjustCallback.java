/*
 * Receives the notch measurement for the video ad screen and re-places three views found by tag:
 * the countdown text inside videoPlayerView at bottom left, the logo at top left of rootLayout and
 * the close button at top right of rootLayout. Each is removed and added again with margins from
 * getMarginTop, or 15 pixels when that is 0. The close button keeps the 23dp-based sizing of
 * ActivityMessageHandler and is found by the "closebutton" tag set there. Failures are caught per
 * stage, and a failure before the button is removed ends the method.
 */
package com.prilador.sdk;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.joomob.notchtools.core.NotchProperty;
import com.joomob.notchtools.core.OnNotchCallback;
import com.prilador.sdk.utils.Utils;

class NotchAdjustCallback implements OnNotchCallback {

    final VideoAdActivity activity;

    NotchAdjustCallback(VideoAdActivity videoAdActivity) {
        activity = videoAdActivity;
    }

    @Override
    public void onNotchPropertyCallback(NotchProperty notchProperty) {
        float density;
        try {
            Log.d("notchtools-videoAD", "notchProperty:" + notchProperty.getMarginTop());
            //调整文案位置
            if (activity.videoPlayerView != null) {
                View view = activity.videoPlayerView.findViewWithTag("countdowntextview");
                if (view != null) {
                    TextView countdownTextView = (TextView) view;
                    try {
                        if (countdownTextView.getParent() != null) {
                            activity.videoPlayerView.removeView(countdownTextView);
                            FrameLayout.LayoutParams countdownFrame = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT);
                            countdownTextView.setTextColor(Color.WHITE);
                            countdownTextView.setBackgroundColor(Color.parseColor("#79000000"));
                            countdownTextView.setPadding(10, 2, 10, 2);
                            // Example: getMarginTop 0 gives margin 15, so the text sits 15 pixels
                            // from the left and bottom; 80 gives 80 pixels.
                            int margin = notchProperty.getMarginTop() != 0 ? notchProperty.getMarginTop() : 15;
                            countdownFrame.setMargins(margin, 0, 0, margin);
                            activity.videoPlayerView.addView(countdownTextView, countdownFrame);
                        }
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
            }
            // Without rootLayout the logo and button steps cannot run; the countdown step above
            // does not need it.
            if (activity.rootLayout == null) {
                return;
            }
            density = activity.getResources().getDisplayMetrics().density;// 获取分辨率
        } catch (Throwable throwable) {
            return;
        }

        //调整logo位置
        int closeMargin;
        int margin = 15;
        View closeButton;
        try {
            double f = 0.0;
            // 0.0 times density is 0, so closeMargin is 0 on every screen and only the margin
            // values vary.
            closeMargin = (int) (f * density);
            ImageView imageView = activity.rootLayout.findViewWithTag("logoImage");
            if (imageView != null) {
                activity.rootLayout.removeView(imageView);
                margin = notchProperty.getMarginTop() != 0 ? notchProperty.getMarginTop() : 15;
                FrameLayout.LayoutParams logoFrame = new FrameLayout.LayoutParams(200, 80, Gravity.LEFT | Gravity.TOP);
                // Left is margin - 10: with the default 15 the logo sits 5 pixels from the left
                // and 15 from the top, at a fixed 200 by 80 pixels.
                logoFrame.setMargins(margin - 10, margin, closeMargin,
                        closeMargin);
                imageView.setTag("logoImage");
                activity.rootLayout.addView(imageView, logoFrame);
            }
            //调整关闭按钮位置
            closeButton = activity.rootLayout.findViewWithTag("closebutton");
            // Without a view tagged "closebutton" there is nothing to move, so the method ends
            // here.
            if (closeButton == null) {
                return;
            }
            activity.rootLayout.removeView(closeButton);
            // Recomputed here because margin stays at its initial 15 when no logo was found above.
            margin = notchProperty.getMarginTop() != 0 ? notchProperty.getMarginTop() : 15;
        } catch (Throwable throwable) {
            return;
        }

        try {
            double f = 23.0;
            int closeSize = (int) (f * density);
            int btnSize = Utils.getBtnsz(
                    closeSize,
                    activity.buttonSize,
                    density
            );
            FrameLayout.LayoutParams btnframe = new FrameLayout.LayoutParams(
                    btnSize,
                    btnSize,
                    Gravity.RIGHT | Gravity.TOP);
            // Top and right both use margin, e.g. 40 pixels from the top and right edges when
            // getMarginTop is 40.
            btnframe.setMargins(closeMargin, margin, margin,
                    closeMargin);

            try {
                Drawable drawable = PicUtils.loadImageFromAsserts(activity, activity.buttonSize);
                if (drawable == null) {
                    activity.rootLayout.removeView(closeButton);
                    closeButton = Utils.getDrawCloseView(activity, activity.buttonSize);
                }
            } catch (Throwable e) {
            }
            closeButton.setTag("closebutton");
            // The button was removed from rootLayout earlier, so it has no parent when it is added
            // again.
            activity.rootLayout.addView(closeButton, btnframe);
        } catch (Throwable throwable) {
        }
    }

}
