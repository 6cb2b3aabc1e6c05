/*
 * Turns push messages into notifications that open MemeCategoriesActivity when tapped.
 * onMessageReceived logs the sender and any data payload, then hands the notification's body and
 * title to showNotification. On Android O and newer, the notification is built and posted through
 * NotificationHelper under ID 1100. On older versions it is built here with NotificationCompat and
 * posted under ID 0.
 */
package com.alsalor.indianmemekeyboard.Services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.alsalor.indianmemekeyboard.Activities.MemeCategoriesActivity;
import com.alsalor.indianmemekeyboard.R;
import com.alsalor.indianmemekeyboard.Utilities.NotificationHelper;

/**
 * A notification is shown only when remoteMessage.getNotification() is non-null. Messages with
 * data only are logged.
 */
public class MemeBoardFCMService extends FirebaseMessagingService {

    private static final String TAG = "MemeBoardFCMService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            // The body goes first and the title second, matching the order of showNotification's
            // parameters.
            showNotification(remoteMessage.getNotification().getBody(), remoteMessage.getNotification().getTitle());
        }
    }


    private void showNotification(String messageBody, String title) {
        Intent intent = new Intent(this, MemeCategoriesActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing MemeCategoriesActivity
        // instead of stacking another copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With FLAG_ONE_SHOT the PendingIntent can be used once, and every notification uses
        // request code 0.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT);

        // The launcher icon must resolve to a BitmapDrawable, or this cast throws
        // ClassCastException.
        Bitmap largeIcon = ((BitmapDrawable) ContextCompat.getDrawable(this, R.mipmap.ic_launcher)).getBitmap();
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Notification channels exist only from O on, so that path goes through the helper;
        // versions before O ignore the channel ID string given to the builder below.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationHelper notificationHelper = new NotificationHelper(this);
            notificationHelper.showNotification(1100,
                    notificationHelper.createNotificationBuilder(title, messageBody, pendingIntent, largeIcon));
        } else {
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, "New content notification")
                            .setSmallIcon(R.drawable.ic_stat_tag_faces)
                            .setLargeIcon(largeIcon)
                            .setContentTitle(title)
                            .setContentText(messageBody)
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setPriority(NotificationCompat.PRIORITY_MAX)
                            .setContentIntent(pendingIntent);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // The ID is fixed at 0, so each new message replaces the previous notification rather
            // than adding another.
            notificationManager.notify(0, notificationBuilder.build());
        }
    }
}
