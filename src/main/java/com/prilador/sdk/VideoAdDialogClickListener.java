/*
 * Dialog button listener tied to a VideoAdActivity.AdChromeClient; its onClick body is empty, so a
 * press does nothing beyond what the dialog itself does.
 */
package com.prilador.sdk;

import android.content.DialogInterface;

class VideoAdDialogClickListener implements DialogInterface.OnClickListener {

    final VideoAdActivity.AdChromeClient adDialog;

    VideoAdDialogClickListener(VideoAdActivity.AdChromeClient client) {
        adDialog = client;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

}
