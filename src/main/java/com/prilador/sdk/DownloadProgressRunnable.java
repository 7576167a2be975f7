/*
 * Shows or updates the download progress notification, with text made of the title, "已下载" and
 * sizeText. The title is appName, or pkgName when appName is empty. On Android O and later it is
 * sent through NotificationUtils.sendNotification; the NotificationUtils instance is created on
 * first use and kept on the service. Earlier releases build the notification here and post it
 * under pkgName's hash, so a new progress run replaces the previous one for that package.
 */
package com.prilador.sdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.prilador.sdk.utils.NotificationUtils;
import com.prilador.sdk.utils.Utils;

class DownloadProgressRunnable implements Runnable {

    final DownloadService service;
    final String appName;
    final String pkgName;
    final Context context;
    /**
     * Inserted into the text exactly as given, right after "已下载 ".
     */
    final String sizeText;

    DownloadProgressRunnable(DownloadService service, String appName, String pkgName, Context context, String sizeText) {
        this.service = service;
        this.appName = appName;
        this.pkgName = pkgName;
        this.context = context;
        this.sizeText = sizeText;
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
                service.notificationUtils.sendNotification(title + "已下载 " + sizeText, title + "已下载 " + sizeText);
            } else {

                Notification notification;
                // The two builders differ only in setWhen: the timestamp is set just when the
                // title is empty.
                if (TextUtils.isEmpty(title)) {
                    notification = new Notification.Builder(context).
                            setContentTitle(title).  //设置标题
                            setWhen(System.currentTimeMillis()).       //设置通知的时间
                            setContentText(title + "已下载 " + sizeText).
                            setTicker(title + "已下载 " + sizeText).
                            setSmallIcon(android.R.drawable.stat_sys_download).
                            build();   //设置通知小ICON
                } else {
                    notification = new Notification.Builder(context).
                            setContentTitle(title).  //设置标题
                            setContentText(title + "已下载 " + sizeText).
                            setTicker(title + "已下载 " + sizeText).
                            setSmallIcon(android.R.drawable.stat_sys_download).
                            build();   //设置通知小ICON
                }
                // Because the id stays the same, successive progress runs update one notification
                // instead of stacking new ones.
                service.notificationManager.notify(pkgName.hashCode(), notification);
            }
        } catch (Exception e) {
        }
    }

}
