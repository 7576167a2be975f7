package com.prilador.sdk.listener;

/**
 * The rewarded video's callbacks when several apps share the manager: each one carries the app id
 * that loadVideoAd(appId) was given.
 */
public interface VideoAdStateListener {

    void onVideoAdReadySuccess(String appId);

    void onVideoAdFailed(String message, String appId);

    void onVideoAdStart(String appId);

    /**
     * currentTime and totalTime share one unit, so their ratio is the progress.
     */
    void onVideoAdProgress(int currentTime, int totalTime, String appId);

    void onVideoAdComplete(String appId);

    void onVideoAdClose(String appId);
}
