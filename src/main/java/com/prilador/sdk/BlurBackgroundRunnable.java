/*
 * Wraps the activity's blurBackground call in a Runnable, so it runs whenever the holder posts or
 * executes it.
 */
package com.prilador.sdk;

class BlurBackgroundRunnable implements Runnable {

    final InterstitialAdActivity activity;

    BlurBackgroundRunnable(InterstitialAdActivity activity){
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.blurBackground();
    }
}
