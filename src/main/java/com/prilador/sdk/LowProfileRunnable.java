package com.prilador.sdk;

import android.annotation.TargetApi;
import android.view.View;

/**
 * Dims the system bars by setting low-profile mode on the decor view.
 */
class LowProfileRunnable implements Runnable {
    final AdActivity thisActivity;

    LowProfileRunnable(AdActivity adAct) {
        this.thisActivity = adAct;
    }

    @Override
    @TargetApi(11)
    public void run() {
        this.thisActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }
}
