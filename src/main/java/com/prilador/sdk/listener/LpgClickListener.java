package com.prilador.sdk.listener;

/** Told when a click on a video's end card opens its landing target. */
public interface LpgClickListener {

    /**
     * Carries no ad or URL, only that the click happened.
     */
    void onVideoLPGClickListener();
}
