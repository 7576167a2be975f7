/*
 * Holds the ad chrome client it was built with and answers dialog button clicks with an empty
 * onClick, so a click starts no action here.
 */
package com.prilador.sdk;

import android.content.DialogInterface;

class AdActivityDialogClickListener implements DialogInterface.OnClickListener {
    final AdActivity.AdChromeClient adChromeClient;

    AdActivityDialogClickListener(AdActivity.AdChromeClient chromeClient) {
        this.adChromeClient = chromeClient;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
