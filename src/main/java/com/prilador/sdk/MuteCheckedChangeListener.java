/*
 * Mute toggle for the video player: checking the box shows the mute asset and calls setMute,
 * unchecking shows the sound asset and calls setSysMute.
 */
package com.prilador.sdk;

import android.widget.CompoundButton;

class MuteCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    final VideoAdActivity activity;

    MuteCheckedChangeListener(VideoAdActivity videoAdActivity) {
        activity = videoAdActivity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // The background is swapped on each change, so the icon follows the checked state.
            activity.soundCheckBox.setBackground(PicUtils.loadImageFromAsserts(activity.appContext, "uniplayad_mute.png"));
            activity.videoPlayerView.setMute();
        } else {
            activity.soundCheckBox.setBackground(PicUtils.loadImageFromAsserts(activity.appContext, "uniplayad_sound.png"));
            activity.videoPlayerView.setSysMute();
        }
    }

}
