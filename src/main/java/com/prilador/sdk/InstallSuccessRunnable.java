/*
 * Posts an "installed, tap to open" notification for pkgName; tapping it starts the app's launch
 * intent in a new task. The title is the package name, and the text uses appName as given. On
 * Android O and later NotificationUtils sends it with pIntent. On earlier releases a Notification
 * is built with contentIntent and posted under pkgName's hash, replacing any earlier notification
 * for that package with the same id. Any exception is swallowed, and then no notification is
 * shown.
 */
package com.prilador.sdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.prilador.sdk.utils.NotificationUtils;

class InstallSuccessRunnable implements Runnable {

    final DownloadService service;
    final Context context;
    final String pkgName;
    final String appName;

    InstallSuccessRunnable(DownloadService service, Context context, String pkgName, String appName) {
        this.service = service;
        this.context = context;
        this.pkgName = pkgName;
        this.appName = appName;
    }

    @Override
    public void run() {

        try {
            service.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent localIntent = service.getPackageManager().getLaunchIntentForPackage(pkgName);
            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Both PendingIntents are requested with the same code, intent and flags, so they
            // resolve to the same PendingIntent. Which variable is used depends only on the
            // branch.
            PendingIntent pIntent = PendingIntent.getActivity(context, 0, localIntent, 0);
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, localIntent, 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (service.notificationUtils == null) {
                    service.notificationUtils = new NotificationUtils(service);
                }
                // The "" + appName concatenation turns a null appName into the text "null" instead
                // of throwing.
                service.notificationUtils.sendNotificationIntent(pkgName, "" + appName + "已安装成功,点击进入!", pIntent);
            } else {

                Notification.Builder notification = new Notification.Builder(context).
                        setContentTitle(pkgName).
                        setWhen(System.currentTimeMillis()).
                        setContentText("" + appName + "已安装成功,点击进入!").
                        setTicker("" + appName + "已安装成功,点击进入!").
                        setSmallIcon(android.R.drawable.stat_sys_download);
                notification.setContentIntent(contentIntent);
                Notification n = notification.build();

                service.notificationManager.notify(pkgName.hashCode(), n);
            }
        } catch (Exception e) {
        }
    }

}
