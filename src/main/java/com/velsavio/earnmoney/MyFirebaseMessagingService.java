/*
 * Turns each incoming push message that has a notification part into a system notification that
 * opens Home when tapped. The builder is chosen by API level. Android O and later register a
 * channel and build against it. Lollipop up to O sets lights, vibration, priority and private
 * visibility on the builder. Older versions do the same without visibility. Every notification
 * uses id 1, so a new message replaces the one already shown instead of stacking. The fields are
 * reassigned on each message and carry no state between messages.
 */
package com.velsavio.earnmoney;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    NotificationManager mNotificationManager;
    PendingIntent mPendingIntent;
    Notification mNotification;
    String id, description;
    CharSequence name;
    int importance,notifyId;

    NotificationChannel mChannel;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The same 1 serves as both the PendingIntent request code and the notification id.
        notifyId=1;
        // Only messages with a notification part are handled; a data-only message has no
        // notification to show here and is left alone.
        if (remoteMessage.getNotification() == null) {
            return;
        }
        description = remoteMessage.getNotification().getBody();


        Intent mIntent = new Intent(this, Home.class);
        // FLAG_UPDATE_CURRENT reuses the PendingIntent already held for request code 1 and updates
        // it, rather than creating a second one.
        mPendingIntent = PendingIntent.getActivity(this, notifyId, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            id = "id";
            name = "Default";
            importance = NotificationManager.IMPORTANCE_HIGH;
            // Creating a channel whose id already exists does not change its importance, lights or
            // vibration, but the description is updated to the body of the newest message.
            mChannel = new NotificationChannel(id, name, importance);
            mChannel.setDescription(description);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.WHITE);
            mChannel.enableVibration(true);
            // The pattern alternates wait and vibrate times in milliseconds: wait 100, vibrate
            // 300, wait 200, vibrate 300.
            mChannel.setVibrationPattern(new long[]{100, 300, 200, 300});

            mNotificationManager.createNotificationChannel(mChannel);

            // On O and later, lights, vibration and importance come from the channel, so the
            // builder sets none of them.
            mNotification = new Notification.Builder(this,id)
                    .setContentTitle(remoteMessage.getNotification().getTitle())
                    .setContentText(description)
                    .setContentIntent(mPendingIntent)
                    .setAutoCancel(true)
                    .setVisibility(Notification.VISIBILITY_PRIVATE)
                    .setSmallIcon(R.drawable.win)
                    .setStyle(new Notification.BigTextStyle().bigText(description))
                    .build();
        }

        else if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP) {

            // Lights blink white, 1000 ms on and 1000 ms off, with the same vibration pattern as
            // the channel.
            mNotification = new Notification.Builder(this)
                    .setContentTitle(remoteMessage.getNotification().getTitle())
                    .setContentText(description)
                    .setContentIntent(mPendingIntent)
                    .setSmallIcon(R.drawable.win)
                    .setVisibility(Notification.VISIBILITY_PRIVATE)
                    .setLights(Color.WHITE,1000,1000)
                    .setVibrate(new long[]{100,300,200,300})
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setStyle(new Notification.BigTextStyle().bigText(description))
                    .build();
        } else {
            // setVisibility exists only from API 21, so this branch leaves it out.
            mNotification = new Notification.Builder(this)
                    .setContentTitle(remoteMessage.getNotification().getTitle())
                    .setContentText(description)
                    .setContentIntent(mPendingIntent)
                    .setSmallIcon(R.drawable.win)
                    .setLights(Color.WHITE,1000,1000)
                    .setVibrate(new long[]{100,300,200,300})
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setStyle(new Notification.BigTextStyle().bigText(description))
                    .build();
        }
        // Posting with the fixed id 1 replaces any notification still shown from an earlier
        // message.
        mNotificationManager.notify(notifyId, mNotification);
    }
}
