/*
 * Records where a touch starts and ends on a view into the activity's downX/downY and upX/upY
 * fields, for other code of the activity to read.
 */
package com.prilador.sdk;

import android.view.MotionEvent;
import android.view.View;

class TouchPositionListener implements View.OnTouchListener {

    final VideoAdActivity activity;

    TouchPositionListener(VideoAdActivity videoAdActivity) {
        activity = videoAdActivity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:// 如果是按下
                activity.downX = event.getX();
                activity.downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:// 如果是抬起
                activity.upX = event.getX();
                activity.upY = event.getY();
                break;
        }
        // Returning false leaves the event unconsumed, so the view's own onTouchEvent handles it
        // as well.
        return false;
    }

}
