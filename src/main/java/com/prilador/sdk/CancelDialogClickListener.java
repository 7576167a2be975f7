/*
 * Dialog button handler that closes the network-change activity, checking isFinishing first so
 * finish is not requested again on an activity already closing.
 */
package com.prilador.sdk;

import android.content.DialogInterface;

class CancelDialogClickListener implements DialogInterface.OnClickListener{

    final NetworkChangeActivity activity;

    CancelDialogClickListener(NetworkChangeActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }
}
