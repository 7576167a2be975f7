package com.prilador.sdk.animation;

import java.util.Random;

/** Picks and makes the animations that switch one ad for the next. */
public class SwitchAnimeFactory {
    private static final Random random = new Random();

    /** One of the switch types 1 (fade), 2 (push left) and 3 (push up). */
    public static int randomAnimeType() {
        // nextInt(3) gives 0 to 2, so types 1 to 3 are equally likely.
        return 1 + random.nextInt(3);
    }

    public static SwitchAnimation getSwitchAnimation(int type) {
        return new SwitchAnimation(type);
    }
}
