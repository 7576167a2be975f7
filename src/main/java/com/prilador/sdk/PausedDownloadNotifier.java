/*
 * Posts a notification telling the user the download was paused because the device is not on
 * Wi-Fi, titled by the task title or name. Like the progress notifier it writes shared state into
 * the DownloadService: it stores the NotificationManager there each run and, on Android O and
 * later, lazily creates the service's NotificationUtils, sends through it and returns early. Older
 * releases build the Notification directly and post it, and any exception is swallowed.
 */
package com.prilador.sdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.prilador.sdk.utils.NotificationUtils;
import com.prilador.sdk.utils.Utils;

class PausedDownloadNotifier implements Runnable {
    final DownloadService service;
    final Context context;
    final String taskName;
    final String taskTitle;

    /**
     * Arguments arrive as title then name, the reverse of the field declaration order, so callers
     * must pass them in this order.
     */
    PausedDownloadNotifier(DownloadService service, String taskTitle, String taskName, Context context) {
        this.service = service;
        this.taskTitle = taskTitle;
        this.taskName = taskName;
        this.context = context;

    }

    @Override
    public void run() {
        try {
            String title = "";
            // Same title fallback as the progress notifier: taskTitle, then taskName, else
            // empty.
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
                // On O and later the bare title is the notification title, and only the text
                // carries the pause message.
                this.service.notificationUtils.sendNotification(title, title + "您当前在非WIFI网络环境下，已暂停下载");
                return;
            } else {
                // The message follows the title with no separator, so title Foo yields
                // Foo您当前在非WIFI网络环境下，已暂停下载.
                notification = new Notification.Builder(this.context).setContentTitle(title).setWhen(System.currentTimeMillis()).setContentText(title + "您当前在非WIFI网络环境下，已暂停下载").setTicker(title + "您当前在非WIFI网络环境下，已暂停下载").setSmallIcon(android.R.drawable.stat_sys_download).build();
            }

            // Using taskName's hashCode as the id means this pause notice and the progress
            // notice for the same task replace each other on older releases.
            this.service.notificationManager.notify(this.taskName.hashCode(), notification);
        } catch (Exception localException) {
        }
    }
}
