package com.prilador.sdk;

import android.os.Message;

/** Handler messages that carry an ad. */
class AdMessage {
    /**
     * The message has no target handler; the caller sends it, and its obj is the ad.
     */
    static Message obtain(int what, AdEntity ad) {
        return Message.obtain(null, what, ad);
    }
}
