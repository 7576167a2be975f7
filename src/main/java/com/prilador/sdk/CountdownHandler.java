package com.prilador.sdk;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.prilador.sdk.utils.Utils;

/**
 * Message 0 attaches the close button; message 1 ticks the wait countdown.
 */
class CountdownHandler extends Handler {
    final InterstitialAdActivity activity;

    CountdownHandler(InterstitialAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Message 0 is sent once to attach the close button and fit it clear of a notch; message 1
        // repeats every second to tick the countdown down.
        super.handleMessage(msg);

        switch (msg.what) {
            case 0:
                try {
                    float density = activity.getResources().getDisplayMetrics().density;
                    double margin = 0.0 * density;
                    int top = (int) margin;
                    int bottom = (int) margin;
                    margin = 23.0 * density;

                    int viewsz = Utils.getBtnsz((int) margin, activity.closeButtonSize, density);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(viewsz,
                            viewsz, Gravity.TOP + Gravity.RIGHT);

                    // The same variable is reused as a fixed 12 px top and right inset after it
                    // set the button size.
                    viewsz = 12;
                    params.setMargins(top, viewsz, viewsz, bottom);

                    try {
                        // Fall back to a drawn close button when the asset image is missing
                        if (PicUtils.loadImageFromAsserts(activity, activity.closeButtonId) == null) {
                            activity.rootLayout.removeView(activity.closeButton);
                            activity.closeButton = Utils.getDrawCloseView(
                                    activity, activity.closeButtonSize);
                        }
                    } catch (Throwable e) {
                    }
                    activity.closeButton.setTag("closebutton");
                    activity.rootLayout.addView(activity.closeButton, params);
                    activity.rootLayout.requestLayout();
                    // Runs after adding the button, so the notch adjustment can find it by tag.
                    activity.applyNotchLayout(true);
                } catch (Exception e) {
                }
                break;
            case 1:
                try {
                    // Stops rescheduling once the counter is 0 or there is no text view; the last
                    // value shown is "00秒".
                    if (activity.waitSeconds > 0 && activity.waitText != null) {
                        activity.waitSeconds--;
                        // Values below 10 get a leading zero, e.g. 9 becomes "09秒".
                        if (activity.waitSeconds < 10)
                            activity.waitText.setText("0"
                                    + activity.waitSeconds + "秒");
                        else
                            activity.waitText.setText(activity.waitSeconds
                                    + "秒");
                        activity.handler.sendEmptyMessageDelayed(1, 1000);
                    }
                } catch (Exception e) {
                }
                break;
        }
    }
}
