/*
 * Stand-in for the joomob notch helpers' notch description (outside code, not the real library):
 * the margin in pixels that keeps a view clear of the display's cut-out, 0 when there is none.
 */
package com.joomob.notchtools.core;

public class NotchProperty {
    private final int marginTop;

    public NotchProperty(int marginTop) {
        this.marginTop = marginTop;
    }

    public int getMarginTop() {
        return marginTop;
    }
}
