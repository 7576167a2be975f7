package com.prilador.sdk;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The content an ad activity shows in its middle (an interstitial's web view), how it is laid out
 * there, and what happens when the user closes it.
 */
abstract class AdActivityContentWrapper {

    public abstract View getContentView(Activity activity);

    /**
     * The default centres the content at its own size; a subclass overrides this to fill the
     * activity.
     */
    public ViewGroup.LayoutParams getContentLayoutParams() {
        return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
    }

    /**
     * Does nothing unless a subclass has content to stop.
     */
    public void stopContent() {
    }

    public abstract void done();
}
