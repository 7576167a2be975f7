/*
 * Shows how much of a download has arrived as a system notification, titled by the task title or,
 * failing that, the task name. On Android O and later it goes through the service's shared
 * NotificationUtils, created lazily and stored back on the service. On older releases it builds a
 * Notification itself and posts it under the task name's hash, so repeated runs for one task
 * update a single entry. Each run also stores the NotificationManager on the service.
 */
package com.prilador.sdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.prilador.sdk.utils.NotificationUtils;
import com.prilador.sdk.utils.Utils;

/**
 * Builds and posts the download progress notification for one task; meant to run as a Runnable,
 * and any exception inside is swallowed so a failed notification never reaches the caller.
 */
class DownloadProgressNotifier implements Runnable {
    final DownloadService service;
    final String taskTitle;
    final String taskName;
    final Context context;
    final String sizeText;

    DownloadProgressNotifier(DownloadService service, String taskTitle, String taskName, Context context, String sizeText) {
        this.service = service;
        this.taskTitle = taskTitle;
        this.taskName = taskName;
        this.context = context;
        this.sizeText = sizeText;

    }

    @Override
    public void run() {
        try {
            // If both taskTitle and taskName are empty, the title stays empty and the text starts
            // directly with 已下载 ("downloaded").
            String title = "";
            if (!Utils.stringIsEmpty(this.taskTitle)) {
                title = this.taskTitle;
            } else if (!Utils.stringIsEmpty(this.taskName)) {
                title = this.taskName;
            }
            this.service.notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (this.service.notificationUtils == null) {
                    this.service.notificationUtils = new NotificationUtils(this.service);
                }
                // Title and text are the same string; for title Foo and sizeText 3MB both read
                // Foo已下载 3MB.
                this.service.notificationUtils.sendNotification(title + "已下载 " + this.sizeText, title + "已下载 " + this.sizeText);
                // Returning here skips the notify call below, so on O and later nothing is posted
                // through notificationManager.
                return;
            }
            // The two builders differ only in that the empty-title one also sets the when
            // timestamp.
            if (TextUtils.isEmpty(title)) {
                notification = new Notification.Builder(this.context).setContentTitle(title).setWhen(System.currentTimeMillis()).setContentText(title + "已下载 " + this.sizeText).setTicker(title + "已下载 " + this.sizeText).setSmallIcon(android.R.drawable.stat_sys_download).build();
            } else {
                notification = new Notification.Builder(this.context).setContentTitle(title).setContentText(title + "已下载 " + this.sizeText).setTicker(title + "已下载 " + this.sizeText).setSmallIcon(android.R.drawable.stat_sys_download).build();
            }

            // A null taskName makes hashCode throw; the catch below absorbs it and no notification
            // is shown.
            this.service.notificationManager.notify(this.taskName.hashCode(), notification);
        } catch (Exception e) {
        }
    }
}
