/*
 * Runnable that switches the ad activity's window into low-profile mode, dimming the system bars;
 * the TargetApi annotation marks it as relying on Honeycomb APIs.
 */
package com.prilador.sdk;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

class LowProfileRunnable implements Runnable {
    final AdActivity thisActivity;

    LowProfileRunnable(AdActivity adAct) {
        this.thisActivity = adAct;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void run() {
        this.thisActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }
}
