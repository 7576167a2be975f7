/* Stand-in for the Mimo ad SDK's rewarded-video listener (not the real SDK): the ad callbacks plus the video's own. */
package com.miui.zeus.mimo.sdk.listener;

public interface MimoRewardVideoListener extends MimoAdListener {
    void onVideoStart();

    void onVideoComplete();

    void onVideoPause();
}
