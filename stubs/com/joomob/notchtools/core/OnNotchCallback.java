/*
 * Stand-in for the joomob notch helpers' callback type (outside code, not the real library): what
 * the ad activities hand to NotchTools to hear the notch's size.
 */
package com.joomob.notchtools.core;

public interface OnNotchCallback {
    void onNotchPropertyCallback(NotchProperty notchProperty);
}
