package com.brinetec.android.plugin.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.SparseArray;

/** Keeps one progress dialog per id, so that whoever shows it can close it by the same id. */
public final class ProgressDialogManager {
    private static final ProgressDialogManager INSTANCE = new ProgressDialogManager();
    private final SparseArray<ProgressDialog> dialogs = new SparseArray<>();

    private ProgressDialogManager() {
    }

    public static ProgressDialogManager getInstance() {
        return INSTANCE;
    }

    public void show(Context context, int id, boolean cancelable, String text) {
        dismiss(id);
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(text);
        dialog.setCancelable(cancelable);
        dialog.show();
        dialogs.put(id, dialog);
    }

    public void dismiss(int id) {
        ProgressDialog dialog = dialogs.get(id);
        dialogs.remove(id);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
