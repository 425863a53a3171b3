/*
 * Posts a notification saying a new version may be available; tapping it opens the download page
 * in whatever app handles the address, and the notification then clears itself. On API 26 and
 * later the channel is created first, because a notification sent to an unknown channel is not
 * shown there. Creating a channel that already exists changes nothing, so doing it on every
 * broadcast is harmless.
 */
package com.ixveria.android.Utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.ixveria.android.Activities.ApiCompat;

/**
 * Fired by the daily alarm that MainActivity sets: reminds the user that a new version may be out
 * and opens the download page.
 */
public class NotificationUpdateReceiver extends BroadcastReceiver {
    private static final String CHANNEL_ID = "app_updates";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            manager.createNotificationChannel(ApiCompat.createNotificationChannel(CHANNEL_ID, "App updates", NotificationManager.IMPORTANCE_DEFAULT));

        Intent download = new Intent(Intent.ACTION_VIEW, Uri.parse("https://brightdesk.example/android/"));
        // FLAG_IMMUTABLE is required for PendingIntents from API 31 on.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 280193, download, PendingIntent.FLAG_IMMUTABLE);
        // The fixed id makes each new reminder replace the earlier one instead of adding another.
        manager.notify(280192, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle("BrightDesk")
                .setContentText("A new version may be out. Tap to download the update.")
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build());
    }
}
