/*
 * Stand-in for the joomob notch helpers (outside code, not the real library). notch() lets a
 * full-screen window draw into the display's cut-out and, once the given view is laid out, tells
 * the callback the cut-out's largest safe inset (0 on a display without one, or before Android 9).
 */
package com.joomob.notchtools;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.joomob.notchtools.core.NotchProperty;
import com.joomob.notchtools.core.OnNotchCallback;

public class NotchTools {
    private static final NotchTools fullScreenTools = new NotchTools();

    public static NotchTools getFullScreenTools() {
        return fullScreenTools;
    }

    public void notch(Activity activity, final OnNotchCallback callback, final View view) {
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(params);
        }
        view.post(new Runnable() {
            @Override
            public void run() {
                int margin = 0;
                WindowInsets insets = Build.VERSION.SDK_INT >= 28 ? view.getRootWindowInsets() : null;
                DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
                if (cutout != null) {
                    margin = Math.max(cutout.getSafeInsetTop(), Math.max(cutout.getSafeInsetLeft(), cutout.getSafeInsetRight()));
                }
                callback.onNotchPropertyCallback(new NotchProperty(margin));
            }
        });
    }
}
