/*
 * Dialog button listener tied to an AdChromeClient owner; onClick takes no action, so the button
 * triggers nothing beyond the dialog's own behaviour.
 */
package com.prilador.sdk;

import android.content.DialogInterface;

/**
 * 不做任何处理的对话框按钮监听。
 */
class EmptyDialogClickListener implements DialogInterface.OnClickListener {

    final InterstitialAdActivity.AdChromeClient owner;

    EmptyDialogClickListener(InterstitialAdActivity.AdChromeClient owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {

    }

}
