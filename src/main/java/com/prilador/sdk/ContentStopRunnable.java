package com.prilador.sdk;

class ContentStopRunnable implements Runnable {

    final InterstitialAdActivity activity;

    ContentStopRunnable(InterstitialAdActivity activity){
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.blurBackground();
    }
}
