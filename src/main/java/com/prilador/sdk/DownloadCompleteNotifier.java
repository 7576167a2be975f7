/*
 * Posts a notification saying a downloaded app is ready to install; tapping it fires the VIEW
 * intent that Utils.getIntent builds for filePath. The title is realName, else appName, else
 * empty. On Android O and later the notification goes through the service's NotificationUtils,
 * created when absent and kept on the service; on older versions it is built here and shown by the
 * service's NotificationManager. Any exception is printed and no notification appears.
 */
package com.prilador.sdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.prilador.sdk.utils.NotificationUtils;
import com.prilador.sdk.utils.Utils;

class DownloadCompleteNotifier implements Runnable {

    final DownloadService service;

    final Context context;
    final String realName;
    final String appName;
    final String filePath;

    DownloadCompleteNotifier(DownloadService adService, Context context, String realName, String appName, String filePath) {
        service = adService;
        this.context = context;
        this.realName = realName;
        this.appName = appName;
        this.filePath = filePath;
    }

    @Override
    public void run() {
        try {
            service.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            String title = "";
            // Example: realName "" and appName "Demo" give the title "Demo".
            if (!Utils.stringIsEmpty(realName)) {
                title = realName;
            } else if (!Utils.stringIsEmpty(appName)) {
                title = appName;
            }
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent = Utils.getIntent(service, filePath, intent);
            PendingIntent intent1 = PendingIntent.getActivity(context, 0, intent, 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (service.notificationUtils == null) {
                    service.notificationUtils = new NotificationUtils(service);
                }
                service.notificationUtils.sendNotificationIntent(title, title + "已下载完成,点击请安装!", intent1);
            } else {
                // 设置通知信息
                Notification.Builder builder = new Notification.Builder(context).setContentTitle(title)
                        .setWhen(System.currentTimeMillis())
                        .setContentText(title + "已下载完成,点击请安装!")
                        .setTicker(title + "已下载完成,点击请安装!")
                        .setSmallIcon(android.R.drawable.stat_sys_download);
                builder.setContentIntent(intent1);
                Notification notification = builder.build();
                // The id is appName.hashCode(), so a later notification for the same appName
                // replaces this one; a null appName throws here and lands in the catch, even when
                // realName supplied the title.
                service.notificationManager.notify(appName.hashCode(), notification);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
