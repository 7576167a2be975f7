/*
 * Handler that, on message 0, places the activity's close button as a square in the top-left
 * corner of the activity's root layout and asks for a new layout pass. Other message codes are
 * ignored. Whatever happens while adding the view, the static downloadStarted flag on AdActivity
 * is set afterwards, because the finally block runs even when an exception is caught and dropped.
 */
package com.prilador.sdk;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.FrameLayout;

class AdLayoutHandler extends Handler {
    final AdActivity activity;

    AdLayoutHandler(AdActivity ad) {
        this.activity = ad;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        if (message.what == 0) {
            try {
                float density = activity.getResources().getDisplayMetrics().density;
                int margin = (int) (0.0 * density);
                // Side length is 50 density-independent units in pixels; at density 2.0 that gives
                // 100 px per side, truncated by the int cast.
                int size = (int) (density * 50.0);
                FrameLayout.LayoutParams rlp = new FrameLayout.LayoutParams(size, size, Gravity.LEFT
                        | Gravity.TOP);
                // The left and top margins are raw pixels, not scaled by density; the right and
                // bottom margins are always 0.
                rlp.setMargins(15, 25, margin, margin);
                activity.rootLayout.addView(activity.closeButton, rlp);
                activity.rootLayout.requestLayout();
            } catch (Exception e) {
            } finally {
                // Runs on success and on failure, so the flag is set even if the close button was
                // never added.
                AdActivity.downloadStarted = true;
            }
        }
    }
}
