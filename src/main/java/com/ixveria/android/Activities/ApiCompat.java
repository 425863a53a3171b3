/*
 * Static pass-through wrappers that forward three platform calls unchanged and return their
 * results. They build a notification channel, register a receiver on the given
 * NotificationBlockerService with a flags argument, and ask AccessibilityCheckActivity whether a
 * permission rationale should be shown.
 */
package com.ixveria.android.Activities;

import android.app.NotificationChannel;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import com.ixveria.android.Utils.NotificationBlockerService;

public final class ApiCompat {
    public static NotificationChannel createNotificationChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    public static Intent registerReceiver(NotificationBlockerService app, BroadcastReceiver receiver, IntentFilter filter, int flag) {
        return app.registerReceiver(receiver, filter, flag);
    }

    public static boolean shouldShowRationale(AccessibilityCheckActivity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
