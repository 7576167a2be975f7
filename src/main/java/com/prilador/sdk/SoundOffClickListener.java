/*
 * Click handler that calls setSysMute on the video player and hides the sound check box with GONE,
 * so it takes no space.
 */
package com.prilador.sdk;

import android.view.View;

class SoundOffClickListener implements View.OnClickListener {

    final VideoAdActivity activity;

    SoundOffClickListener(VideoAdActivity videoAdActivity) {
        activity = videoAdActivity;
    }

    @Override
    public void onClick(View v) {
        activity.videoPlayerView.setSysMute();
        activity.soundCheckBox.setVisibility(View.GONE);
    }

}
