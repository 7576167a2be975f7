/*
 * Wraps a context to post the download notices through NotificationManager. The constructor
 * registers the channel first, which Android O and later require before any notice can show.
 */
package com.prilador.sdk.utils;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;

/**
 * Posts the download notices on Android O and later, in the SDK's own channel. The notices share
 * one id, so each replaces the one before (progress, then downloaded, then installed).
 */
@TargetApi(Build.VERSION_CODES.O)
public class NotificationUtils extends ContextWrapper {
    public static final String CHANNEL_ID = "uniplay_download";
    /**
     * Fixed id shared by every notice from this class; any other notice the host app posts under
     * the same id would be replaced too.
     */
    public static final int NOTIFICATION_ID = 0x756e69;
    private final NotificationManager manager;

    public NotificationUtils(Context base) {
        super(base);
        manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists with this id does no harm. IMPORTANCE_LOW shows
        // the notice without sound.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "下载", NotificationManager.IMPORTANCE_LOW));
    }

    public void sendNotification(String title, String content) {
        manager.notify(NOTIFICATION_ID, builder(title, content).build());
    }

    public void sendNotificationIntent(String title, String content, PendingIntent intent) {
        // Tapping the notice fires intent, and autoCancel then removes the notice.
        manager.notify(NOTIFICATION_ID, builder(title, content).setContentIntent(intent).setAutoCancel(true).build());
    }

    private Notification.Builder builder(String title, String content) {
        // setWhen stamps each update with the current time. The system download icon is used, so
        // no SDK drawable is needed.
        return new Notification.Builder(this, CHANNEL_ID).setContentTitle(title).setContentText(content)
                .setTicker(content).setWhen(System.currentTimeMillis())
                .setSmallIcon(android.R.drawable.stat_sys_download);
    }
}
