/*
 * On click, calls setSysMute on the activity's video player and hides the mute checkbox with GONE,
 * so it no longer takes layout space.
 */
package com.prilador.sdk;

import android.view.View;

class MuteButtonClickListener implements android.view.View.OnClickListener {

    final InterstitialAdActivity activity;

    MuteButtonClickListener(InterstitialAdActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.videoPlayer.setSysMute();
        activity.muteCheckBox.setVisibility(View.GONE);
    }
}
