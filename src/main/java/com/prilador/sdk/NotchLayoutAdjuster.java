/*
 * Runs when notch information arrives and moves the ad activity's overlay views clear of the
 * notch. Each view is found by its tag, removed, and added back with new layout params. The margin
 * is the notch's top margin, or 15 px when that is 0. The countdown text sits in the video player
 * at bottom-left, while the logo, close button and mute toggle sit in the root layout. A missing
 * view is skipped, a missing root layout ends the pass early, and every error is swallowed.
 */
package com.prilador.sdk;

import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.joomob.notchtools.core.NotchProperty;
import com.joomob.notchtools.core.OnNotchCallback;
import com.prilador.sdk.utils.Utils;

/**
 * Re-positions the countdown text, logo, close button and mute toggle
 * according to the reported notch margin.
 */
class NotchLayoutAdjuster implements OnNotchCallback {
    final InterstitialAdActivity activity;

    NotchLayoutAdjuster(InterstitialAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNotchPropertyCallback(NotchProperty notchProperty) {
        try {
            Log.d("notchtools-videoAD", "notchProperty:" + notchProperty.getMarginTop());

            if (activity.videoPlayer != null) {
                TextView countdownView = activity.videoPlayer.findViewWithTag("countdowntextview");
                if (countdownView != null) {
                    try {
                        // The countdown is moved only when it currently has a parent.
                        if (countdownView.getParent() != null) {
                            activity.videoPlayer.removeView(countdownView);
                            FrameLayout.LayoutParams params;

                            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                                    Gravity.BOTTOM + Gravity.LEFT);

                            int pa2 = 15;
                            // E.g. a reported top margin of 80 gives left and bottom margins of
                            // 80, and 0 keeps the default of 15.
                            if (notchProperty.getMarginTop() != 0) {
                                pa2 = notchProperty.getMarginTop();
                            }
                            // The text is restyled white on a translucent black background each
                            // time it is moved.
                            countdownView.setTextColor(Color.WHITE);
                            countdownView.setBackgroundColor(Color.parseColor("#79000000"));
                            countdownView.setPadding(10, 2, 10, 2);

                            params.setMargins(pa2, 0, 0, pa2);
                            activity.videoPlayer.addView(countdownView, params);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
            if (activity.rootLayout == null)
                return;

            float density = activity.getResources().getDisplayMetrics().density;
            // Both stay 0, so they only fill the unused sides of the margins set below.
            double margin = 0.0 * density;
            int top = (int) margin;
            int bottom = (int) margin;

            //logo的处理
            ImageView imageView = activity.rootLayout.findViewWithTag("logoImage");
            if (imageView != null) {
                activity.rootLayout.removeView(imageView);
                int pa = 15;
                if (notchProperty.getMarginTop() != 0) {
                    pa = notchProperty.getMarginTop();
                }
                FrameLayout.LayoutParams params;

                // A fixed 200x80 px box at top-left; with margin 80 it sits 70 px from the left
                // and 80 px from the top, and with the default 15 it sits 5 px in.
                params = new FrameLayout.LayoutParams(200, 80,
                        Gravity.TOP + Gravity.LEFT);

                params.setMargins(pa - 10, pa, top, bottom);
                imageView.setTag("logoImage");
                activity.rootLayout.addView(imageView, params);
            }


            // X的处理
            View buttonView = activity.rootLayout.findViewWithTag("closebutton");
            if (buttonView != null) {
                activity.rootLayout.removeView(buttonView);
                int pa = 15;
                if (notchProperty.getMarginTop() != 0) {
                    pa = notchProperty.getMarginTop();
                }
                margin = 23.0 * density;

                // The size comes from Utils.getBtnsz with a 23 dp base and the activity's
                // configured size, the same calculation used when the button is first attached.
                int viewsz = Utils.getBtnsz((int) margin, activity.closeButtonSize, density);

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(viewsz,
                        viewsz, Gravity.TOP + Gravity.RIGHT);

                // The top and right margins equal the notch margin, which keeps the button in the
                // top-right corner below the notch.
                params.setMargins(top, pa, pa, bottom);

                try {
                    // Fall back to a drawn close button when the asset image is missing
                    if (PicUtils.loadImageFromAsserts(activity, activity.closeButtonSize) == null) {
                        activity.rootLayout.removeView(buttonView);
                        buttonView = Utils.getDrawCloseView(activity, activity.closeButtonSize);
                    }
                } catch (Throwable e) {
                }

                // The tag is set again because a replacement drawn view lacks it, and later passes
                // find the button by this tag.
                buttonView.setTag("closebutton");
                activity.rootLayout.addView(buttonView, params);
            }

            CheckBox btnmute = activity.rootLayout.findViewWithTag("sound_mute");
            // The mute toggle is handled last, so returning here skips nothing else.
            if (btnmute == null)
                return;
            activity.rootLayout.removeView(btnmute);

            int pa = 15;
            if (notchProperty.getMarginTop() != 0) {
                pa = notchProperty.getMarginTop();
            }
            margin = 23.0 * density;

            // A square 23 dp toggle, e.g. 69 px at density 3, placed at top-right with the notch
            // margin.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) margin, (int) margin,
                    Gravity.TOP + Gravity.RIGHT);

            params.setMargins(top, pa, pa, bottom);
            btnmute.setTag("sound_mute");
            activity.rootLayout.addView(btnmute, params);
        } catch (Throwable e) {
            // Ignore layout adjustment errors
        }
    }
}
