package com.norneVio.ADAgents.MiView;

import android.app.Dialog;
import android.content.Context;

/** The dialog MiNativeAgent shows its newsfeed interstitial in, styled by the theme it is given. */
public class NativeExpressDialog extends Dialog {
    public NativeExpressDialog(Context context, int theme) {
        super(context, theme);
    }
}
