/*
 * Posts a notification that an installed package is ready to open; tapping it launches the package
 * through its launcher intent. The constructor's realName argument is the package name, used for
 * the launch intent and as the title, while appName only fills the message text. On Android O and
 * later the service's NotificationUtils, created when absent, sends it; otherwise it is built here
 * and shown with the package name's hash as id. Every exception is swallowed.
 */
package com.prilador.sdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.prilador.sdk.utils.NotificationUtils;

class InstallSuccessNotifier implements Runnable {

    final DownloadService service;

    final Context context;
    final String pkgName;
    final String appName;

    InstallSuccessNotifier(DownloadService adService, Context context, String realName, String appName) {
        service = adService;
        this.context = context;
        pkgName = realName;
        this.appName = appName;
    }

    @Override
    public void run() {
        try {
            service.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            Intent intent = service.getPackageManager().getLaunchIntentForPackage(pkgName);
            // getLaunchIntentForPackage gives null for a package with no launcher entry; the
            // resulting NullPointerException ends in the empty catch, so no notification is shown.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent intent2 = PendingIntent.getActivity(context, 0, intent, 0);
            PendingIntent intent3 = PendingIntent.getActivity(context, 0, intent, 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (service.notificationUtils == null) {
                    service.notificationUtils = new NotificationUtils(service);
                }
                service.notificationUtils.sendNotificationIntent(pkgName, appName + "已安装成功,点击进入!", intent2);
            } else {// 设置通知信息
                Notification.Builder builder = new Notification.Builder(
                        context).setContentTitle(pkgName)
                        .setWhen(System.currentTimeMillis())
                        .setContentText(
                                appName + "已安装成功,点击进入!")
                        .setTicker(appName + "已安装成功,点击进入!")
                        .setSmallIcon(android.R.drawable.stat_sys_download);
                builder.setContentIntent(intent3);
                Notification notification = builder.build();
                service.notificationManager.notify(pkgName.hashCode(), notification);
            }
        } catch (Exception e) {
        }
    }

}
