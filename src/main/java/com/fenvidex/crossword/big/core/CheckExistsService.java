/*
 * A started service that, on each start command, creates a notification channel, enters the
 * foreground with a notification, leaves it right away and stops itself. Binding is not supported,
 * since onBind returns null.
 */
package com.fenvidex.crossword.big.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import app.crossword.ui.DrawableIds;
import app.crossword.ui.StringIds;

public class CheckExistsService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String NOTIFICATION_CHANNEL_ID = "ID";
        String NOTIFICATION_CHANNEL_NAME = "Name";
        // Creating a channel with an ID that already exists updates that channel rather than
        // adding another, so repeated starts reuse one channel; NotificationChannel needs API 26
        // or later.
        NotificationChannel notificationChannel = new NotificationChannel(
                NOTIFICATION_CHANNEL_ID,
                NOTIFICATION_CHANNEL_NAME,
                NotificationManager.IMPORTANCE_DEFAULT);
        notificationManager.createNotificationChannel(notificationChannel);

        Notification notification =
                new NotificationCompat.Builder(getApplicationContext(),
                        notificationChannel.getId())
                        .setSmallIcon(DrawableIds.notificationIcon)
                        .setContentTitle(getResources().getString(StringIds.checkingTitle))
                        .setContentText("Checking app exists...")
                        .setPriority(Notification.PRIORITY_LOW)
                        .setAutoCancel(true)
                        .build();

        // The notification is shown under ID 1337, and stopForeground(true) right after removes
        // it, so the service leaves the foreground before stopSelf.
        startForeground(1337, notification);

        stopForeground(true);

        stopSelf();
        // START_NOT_STICKY tells the system not to recreate the service if it is killed after this
        // returns.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
