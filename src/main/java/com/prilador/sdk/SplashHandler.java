/*
 * Handler for the splash ad view that, on message code 0x0102, tells the view's splash listener
 * the ad was dismissed if a listener is set; other codes are ignored.
 */
package com.prilador.sdk;

import android.os.Handler;
import android.os.Message;

class SplashHandler extends Handler {

	final SplashAdView splashView;

	SplashHandler(SplashAdView splashView){
		this.splashView = splashView;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == 0x0102){
			if (splashView.splashListener != null) splashView.splashListener.onSplashAdDismiss();
		}
	}

}
