/*
 * Records where a touch on the interstitial page goes down and comes up, writing the coordinates
 * into the activity's touchDown and touchUp fields.
 */
package com.prilador.sdk;

import android.view.MotionEvent;
import android.view.View;

/**
 * 设置插屏页面触屏监听
 *
 */
class ActivityTouchListener implements View.OnTouchListener{

	final InterstitialAdActivity activity;

	ActivityTouchListener(InterstitialAdActivity activity){
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			activity.touchDownX = event.getX();
            activity.touchDownY = event.getY();
            break;
		case MotionEvent.ACTION_MOVE:

			break;
		case MotionEvent.ACTION_UP:
			activity.touchUpX = event.getX();
            activity.touchUpY = event.getY();
            break;
		case MotionEvent.ACTION_CANCEL:
		
			break;
		default:
			
			break;
		}
		// Returning false leaves the event unconsumed, so the touched view still handles it as
		// usual.
		return false;
	}

}
