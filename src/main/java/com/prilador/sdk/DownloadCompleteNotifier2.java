package com.prilador.sdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.prilador.sdk.utils.NotificationUtils;
import com.prilador.sdk.utils.Utils;

/**
 * Builds and posts the "download finished" notification for one task; meant to run as a Runnable,
 * and any exception inside is swallowed so a failed notification never reaches the caller.
 */
class DownloadCompleteNotifier2 implements Runnable {
    final DownloadService service;
    final String taskTitle;
    final String taskName;
    final Context thisActivity;
    final String fileName;

    DownloadCompleteNotifier2(DownloadService service, String str, String str2, Context context, String str3) {
        this.service = service;
        this.taskTitle = str;
        this.taskName = str2;
        this.thisActivity = context;
        this.fileName = str3;

    }

    @Override
    public void run() {
        try {
            String title = "";
            // Title falls back from taskTitle to taskName, and stays empty when both are empty.
            if (!Utils.stringIsEmpty(this.taskTitle)) {
                title = this.taskTitle;
            } else if (!Utils.stringIsEmpty(this.taskName)) {
                title = this.taskName;
            }
            this.service.notificationManager = (NotificationManager) this.thisActivity.getSystemService("notification");
            Notification notification;
            // On API 26 and above, posting goes through NotificationUtils instead, created lazily
            // once and kept on the service; this path returns before notify, so the hashCode id
            // below is not used here.
            if (Build.VERSION.SDK_INT >= 26) {
                if (this.service.notificationUtils == null) {
                    this.service.notificationUtils = new NotificationUtils(this.service);
                }
                this.service.notificationUtils.sendNotification(title + "已下载 " + this.fileName, title + "已下载 " + this.fileName);
                return;
            }
            // Both branches differ only in setWhen, which is set only when the title is empty.
            if (TextUtils.isEmpty(title)) {
                notification = new Notification.Builder(this.thisActivity).setContentTitle(title).setWhen(System.currentTimeMillis()).setContentText(title + "已下载 " + this.fileName).setTicker(title + "已下载 " + this.fileName).setSmallIcon(17301633).build();
            } else {
                notification = new Notification.Builder(this.thisActivity).setContentTitle(title).setContentText(title + "已下载 " + this.fileName).setTicker(title + "已下载 " + this.fileName).setSmallIcon(17301633).build();
            }

            // The id comes from taskName, so a later notice for the same task replaces this one; a
            // null taskName throws here and is swallowed.
            this.service.notificationManager.notify(this.taskName.hashCode(), notification);
        } catch (Exception e) {
        }
    }
}
