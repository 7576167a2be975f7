package com.prilador.sdk.animation;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.prilador.sdk.AdSize;

/**
 * How one ad gives way to the next: 2 pushes it out to the left, 3 pushes it up, any other type
 * fades; the distances are the ad size's.
 */
public class SwitchAnimation {
    /**
     * Every switch animation runs 500 ms.
     */
    private static final long DURATION = 500;
    private final int type;

    /**
     * Made through SwitchAnimeFactory.getSwitchAnimation. Types other than 2 and 3 fade.
     */
    SwitchAnimation(int type) {
        this.type = type;
    }

    public Animation getSwitchInAnime(int adSize) {
        return animation(AdSize.getAdWidth(adSize), AdSize.getAdHeight(adSize), true);
    }

    public Animation getSwitchOutAnime(int adSize) {
        // Negated, so an ad leaves the other way. For example, with width 320 and type 2, in
        // slides 320 to 0 and out slides 0 to -320, as pixel offsets.
        return animation(-AdSize.getAdWidth(adSize), -AdSize.getAdHeight(adSize), false);
    }

    private Animation animation(int dx, int dy, boolean in) {
        Animation animation;
        if (type == 2) {
            animation = in ? new TranslateAnimation(dx, 0, 0, 0) : new TranslateAnimation(0, dx, 0, 0);
        } else if (type == 3) {
            animation = in ? new TranslateAnimation(0, 0, dy, 0) : new TranslateAnimation(0, 0, 0, dy);
        } else {
            animation = in ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
        }
        animation.setDuration(DURATION);
        return animation;
    }
}
