/*
 * Posts a "download finished, tap to install" notification for a downloaded package. The title is
 * appName, or pkgName when appName is empty. Tapping the notification opens the view intent that
 * Utils.getIntent builds for filePath. On Android O and later the notification goes through the
 * service's NotificationUtils, which is created on first use. On earlier releases it is built here
 * and posted under pkgName's hash, which replaces the progress notification
 * DownloadProgressRunnable posts under the same id.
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

class DownloadCompleteRunnable implements Runnable {

    final DownloadService service;
    final Context context;
    final String appName;
    final String pkgName;
    final String filePath;

    DownloadCompleteRunnable(DownloadService service, Context context, String appName, String pkgName, String filePath) {
        this.service = service;
        this.context = context;
        this.appName = appName;
        this.pkgName = pkgName;
        this.filePath = filePath;
    }

    @Override
    public void run() {
        try {
            service.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // If both names are empty, the title stays empty and the text begins with the message
            // itself.
            String title = "";
            if (!Utils.stringIsEmpty(appName)) {
                title += appName;
            } else if (!Utils.stringIsEmpty(pkgName)) {
                title += pkgName;
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent = Utils.getIntent(service, filePath, intent);

            // With request code 0 and no flags, an intent that matches an earlier one by action,
            // data and type returns that earlier PendingIntent, keeping its original extras.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (service.notificationUtils == null) {
                    service.notificationUtils = new NotificationUtils(service);
                }
                service.notificationUtils.sendNotificationIntent(title, title + "已下载完成,点击请安装!", contentIntent);
            } else {
                Notification.Builder notification = new Notification.Builder(context).
                        setContentTitle(title).  //设置标题
                        setWhen(System.currentTimeMillis()).       //设置通知的时间
                        setContentText(title + "" +
                                "已下载完成,点击请安装!").
                        setTicker(title + "已下载完成,点击请安装!").
                        setSmallIcon(android.R.drawable.stat_sys_download); //设置通知小ICON
                notification.setContentIntent(contentIntent);
                Notification n = notification.build();
                service.notificationManager.notify(pkgName.hashCode(), n);
            }
        } catch (Exception e) {
            // Any exception is printed and the notification is skipped.
            e.printStackTrace();
        }
    }

}
