/*
 * Keeps the mute checkbox's image and the video player's sound state in step: checked shows the
 * mute icon and calls setMute, unchecked shows the sound icon and calls setSysMute.
 */
package com.prilador.sdk;

import android.widget.CompoundButton;

class MuteCheckedListener implements CompoundButton.OnCheckedChangeListener{

    final InterstitialAdActivity activity;

    MuteCheckedListener(InterstitialAdActivity activity){
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(isChecked){
            // Each toggle loads the icon from assets again instead of reusing a cached drawable.
            activity.muteCheckBox.setBackground(PicUtils.loadImageFromAsserts(activity.context, "uniplayad_mute.png"));
            activity.videoPlayer.setMute();
        }else{
            activity.muteCheckBox.setBackground(PicUtils.loadImageFromAsserts(activity.context, "uniplayad_sound.png"));
            activity.videoPlayer.setSysMute();
        }
    }
}
