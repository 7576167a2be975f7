/*
 * Shows a non-cancelable dialog asking whether to keep downloading on a mobile network; the
 * negative button goes to CancelDialogClickListener and the positive to DownloadClickListener, and
 * failures while building or showing it are ignored.
 */
package com.prilador.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;

public class NetworkChangeActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        try {
            Dialog dialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK).setMessage("您当前在移动网络环境下，是否继续下载?").setCancelable(false).setNegativeButton("取消", new CancelDialogClickListener(this))
                    .setPositiveButton("确定", new DownloadClickListener(this)).create();
            dialog.show();
        } catch (Throwable t) {
        }
    }
}
