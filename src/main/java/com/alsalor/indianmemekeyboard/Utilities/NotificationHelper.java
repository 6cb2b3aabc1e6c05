/*
 * Wraps a context to post notifications through one high-importance channel with id "default",
 * which the constructor registers before any builder uses it. Callers get a preset builder from
 * createNotificationBuilder, may adjust it, then pass it with an id to showNotification. Both
 * paths share one lazily fetched NotificationManager.
 */
package com.alsalor.indianmemekeyboard.Utilities;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.alsalor.indianmemekeyboard.R;

public class NotificationHelper extends ContextWrapper {
    private NotificationManager notificationManager;

    public NotificationHelper(Context context) {
        super(context);
        // NotificationChannel needs API 26. Building another helper registers the same id again,
        // which the platform accepts.
        NotificationChannel mChannel = new NotificationChannel( "default", getString(R.string.noti_channel_default), NotificationManager.IMPORTANCE_HIGH);
        mChannel.setLightColor(Color.GREEN);
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        getNotificationManager().createNotificationChannel(mChannel);
    }

    public Notification.Builder createNotificationBuilder(String title,String content, PendingIntent intent, Bitmap image)
    {
        // The channel id here matches the one registered in the constructor. Auto-cancel removes
        // the notification once the user taps it and the content intent fires.
        Notification.Builder builder = new Notification.Builder(getApplicationContext(), "default")
                .setContentTitle(title)
                .setContentText(content)
                .setLargeIcon(image)
                .setSmallIcon(getSmallIconRes())
                .setContentIntent(intent)
                .setAutoCancel(true);

        return  builder;
    }

    public void showNotification(int uid, Notification.Builder builder)
    {
        // Posting again with the same uid replaces the earlier notification instead of adding a
        // second one.
        getNotificationManager().notify(uid, builder.build());
    }

    private NotificationManager getNotificationManager() {
        // Fetched on first use and cached, so channel creation and every later post go through the
        // same manager.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    private int getSmallIconRes()
    {
        return R.drawable.ic_stat_tag_faces;
    }
}
