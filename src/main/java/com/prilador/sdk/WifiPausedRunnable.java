/*
 * Posts a notification that the download is paused because the device is not on Wi-Fi. The title
 * is appName, or pkgName when appName is empty, and the pause message is appended to it in the
 * text. On Android O and later it goes through the service's NotificationUtils, which is created
 * on first use. On earlier releases it is built here and posted under pkgName's hash, so it
 * replaces that package's progress notification from DownloadProgressRunnable.
 */
package com.prilador.sdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.prilador.sdk.utils.NotificationUtils;
import com.prilador.sdk.utils.Utils;

class WifiPausedRunnable implements Runnable {

    final DownloadService service;
    final String appName;
    final String pkgName;
    final Context context;

    WifiPausedRunnable(DownloadService service, String appName, String pkgName, Context context) {
        this.service = service;
        this.appName = appName;
        this.pkgName = pkgName;
        this.context = context;
    }

    @Override
    public void run() {


        try {
            String title = "";
            if (!Utils.stringIsEmpty(appName)) {
                title += appName;
            } else if (!Utils.stringIsEmpty(pkgName)) {
                title += pkgName;
            }

            service.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (service.notificationUtils == null) {
                    service.notificationUtils = new NotificationUtils(service);
                }
                service.notificationUtils.sendNotification(title, title + "您当前在非WIFI网络环境下，已暂停下载");
            } else {
                Notification notification = new Notification.Builder(context).
                        setContentTitle(title).  //设置标题
                        setWhen(System.currentTimeMillis()).       //设置通知的时间
                        setContentText(title + "您当前在非WIFI网络环境下，已暂停下载").
                        setTicker(title + "您当前在非WIFI网络环境下，已暂停下载").
                        setSmallIcon(android.R.drawable.stat_sys_download).
                        build();   //设置通知小ICON
                // Any exception in this run is caught and ignored, and then nothing is posted.
                service.notificationManager.notify(pkgName.hashCode(), notification);
            }
        } catch (Exception e) {
        }
    }

}
