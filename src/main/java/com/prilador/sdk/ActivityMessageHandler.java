/*
 * Drives two timed UI steps of a video ad screen by reading and changing fields of the
 * VideoAdActivity it holds. Message 0 places the close button at the top right of rootLayout,
 * sized from a 23dp base through Utils.getBtnsz, and then calls the activity's applyNotchLayout.
 * Message 1 is a one-second countdown that updates waitTipView and posts message 1 again through
 * activity.handler until waitSeconds reaches 0. Any exception in either branch is swallowed, so a
 * failing step leaves the screen as it was.
 */
package com.prilador.sdk;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.prilador.sdk.utils.Utils;

class ActivityMessageHandler extends Handler {

    final VideoAdActivity activity;

    ActivityMessageHandler(VideoAdActivity videoAdActivity) {
        super();
        activity = videoAdActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 0://显示关闭按钮
                try {
                    float density = activity.getResources().getDisplayMetrics().density;// 获取分辨率
                    double f = 0.0;
                    // With f at 0.0 the margin is 0 on every density; the 23.0 below gives the
                    // base size, e.g. 23 * 3.0 = 69 pixels at density 3.0.
                    int closeMargin = (int) (f * density);
                    f = 23.0;
                    int closeSize = (int) (f * density);
                    // Utils.getBtnsz turns that base size, the activity's buttonSize and the
                    // density into one value used as both width and height.
                    int btnSize = Utils.getBtnsz(
                            closeSize,
                            activity.buttonSize,
                            density
                    );
                    FrameLayout.LayoutParams btnframe = new FrameLayout.LayoutParams(
                            btnSize,
                            btnSize,
                            Gravity.RIGHT | Gravity.TOP);
                    // Margins are left, top, right, bottom: the top and right insets are fixed at
                    // 12 pixels, and the left and bottom get closeMargin, which is 0.
                    btnframe.setMargins(
                            closeMargin,
                            12,
                            12,
                            closeMargin
                    );
                    try {
                        // Only a null result changes anything here; an exception from the asset
                        // load is ignored and the current closeButton is kept.
                        Drawable drawable = PicUtils.loadImageFromAsserts(activity, activity.buttonId);
                        // No asset image is found for this button style, so the button is replaced
                        // with a drawn one.
                        if (drawable == null) {
                            activity.rootLayout.removeView(activity.closeButton);
                            activity.closeButton = Utils.getDrawCloseView(activity, activity.buttonSize);
                        }
                    } catch (Throwable e) {
                    }
                    // The tag lets NotchAdjustCallback find this button again with findViewWithTag
                    // and move it.
                    activity.closeButton.setTag("closebutton");
                    activity.rootLayout.addView(activity.closeButton, btnframe);
                    activity.rootLayout.requestLayout();
                    activity.applyNotchLayout(true);
                } catch (Exception e) {
                }
                break;
            // Countdown tick that reschedules itself every second while waitSeconds is above 0.
            case 1://等待时间提示
                try {
                    if (activity.waitSeconds > 0) {
                        if (activity.waitTipView != null) {
                            // Decrements before display, so a starting value of 5 shows "04秒"
                            // first and the last shown value is "00秒".
                            activity.waitSeconds--;
                            if (activity.waitSeconds < 10) {
                                activity.waitTipView.setText("0" + activity.waitSeconds + "秒");
                            } else {
                                activity.waitTipView.setText("" + activity.waitSeconds + "秒");
                            }
                            // Reposted only while waitTipView exists; if it is null the countdown
                            // stops without decrementing.
                            activity.handler.sendEmptyMessageDelayed(1, 1000);
                        }
                    }
                } catch (Exception e) {
                }
                break;
        }
    }

}
