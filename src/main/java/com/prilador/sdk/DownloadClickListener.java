/*
 * Confirm-button handler of the network-change dialog: it shows a toast, starts DownloadService
 * once per download id and then finishes the activity.
 */
package com.prilador.sdk;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.prilador.sdk.utils.SDKLog;
import com.prilador.sdk.utils.Utils;

import java.util.Arrays;

/**
 * 确定下载事件监听
 */
class DownloadClickListener implements DialogInterface.OnClickListener{

	final NetworkChangeActivity activity;

	DownloadClickListener(NetworkChangeActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		Utils.showToast(activity,"继续下载中...请稍候!");
		Intent intent = null;
		// The activity must have been started with extras holding a long array under "ids".
		long[] ids = activity.getIntent().getExtras().getLongArray("ids");
		SDKLog.e(this.getClass().getName(), "ids-2:" +Arrays.toString(ids));
		// Each id gets its own start request carrying action "b", the id and isdown true.
		for (long id : ids) {
			intent = new Intent(activity, DownloadService.class);
			intent.putExtra("action", "b");
			intent.putExtra("id", id);
			intent.putExtra("isdown", true);
			activity.startService(intent);
			try {
				// If the service is not found running after the first start, a second start is
				// issued through the application context; errors here are only logged and the loop
				// goes on to the next id.
				boolean exist = Utils.isServiceExisted(activity, DownloadService.class.getName());
				if (!exist) {
					intent = new Intent(activity.getApplicationContext(), DownloadService.class);
					intent.putExtra("action", "b");
					intent.putExtra("id", id);
					intent.putExtra("isdown", true);
					activity.startService(intent);
				}
			} catch (Throwable e) {
				Log.d(DownloadClickListener.class.getName(), "start download err.", e);
			}
		}
		if (!activity.isFinishing()) {
			activity.finish();
		}
	}
}
