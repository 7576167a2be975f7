/*
 * Watches system UI visibility and, whenever the bars become fully visible, schedules the given
 * hide runnable on the handler two seconds later, so the bars drop back after a short pause.
 */
package com.prilador.sdk;

import android.os.Handler;
import android.view.View;

class UiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    final AdActivity activity;
    final Handler handler;
    final Runnable hideUiRunnable;

    UiVisibilityListener(AdActivity ad, Handler mHandler, Runnable hideUi) {
        this.activity = ad;
        this.handler = mHandler;
        this.hideUiRunnable = hideUi;

    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        if (View.SYSTEM_UI_FLAG_VISIBLE == visibility) {
            this.handler.postDelayed(this.hideUiRunnable, 2000);
        }
    }
}
