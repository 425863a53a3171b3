/*
 * Listens to notifications being posted and removed on the device and broadcasts a short text for
 * each one to the app's own package. When a notification is posted, it checks the shared
 * ServiceMain.mPlans list and cancels the notification if the first active plan covering the
 * posting app is a "usages" plan whose allowed time is already used up. A receiver, registered in
 * onCreate and unregistered in onDestroy, takes "clearall" and "list" commands from the app. The
 * connection callbacks keep a shared-preference flag up to date, and plans are checked only while
 * that flag is true.
 */
package com.ixveria.android.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

/**
 * This class creates a notification listener service and listens to all notification activities
 */
public class NotificationBlockerService extends NotificationListenerService {

    private String TAG = this.getClass().getSimpleName();
    /**
     * Holding one instance lets onDestroy unregister the same receiver that onCreate registered.
     */
    private NLServiceReceiver nlServiceReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        nlServiceReceiver = new NLServiceReceiver();
        IntentFilter filter = new IntentFilter();
        // This command action differs from the "...NOTIFICATION_LISTENER_EXAMPLE" action that this
        // service sends, so its own event broadcasts never reach this receiver.
        filter.addAction("com.ixveria.android.NOTIFICATION_LISTENER_SERVICE_EXAMPLE");
        // RECEIVER_NOT_EXPORTED exists only from API 33 and keeps other apps from reaching this
        // receiver; older versions require senders to hold the app's own signature permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(nlServiceReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(nlServiceReceiver, filter, getPackageName() + ".permission.NOTIFICATION_COMMAND", null);
        }
        Log.d(TAG, "Created notification service");
    }

    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "Killed");
        unregisterReceiver(nlServiceReceiver);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    /**
     * Callback method when notification is posted
     */
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        Log.i(TAG, "**********  onNotificationPosted");
        Log.i(TAG, "ID :" + sbn.getId() + "\t" + sbn.getNotification().tickerText + "\t" + sbn.getPackageName());
        // setPackage limits delivery to receivers inside this app, so other apps never see which
        // packages posted notifications.
        Intent i = new Intent("com.ixveria.android.NOTIFICATION_LISTENER_EXAMPLE");
        i.putExtra("notification_event", "onNotificationPosted :" + sbn.getPackageName() + "\n");
        i.setPackage(getPackageName());

        sendBroadcast(i);

        // The flag is written by setNotificationListenerActive and defaults to false, so nothing
        // is cancelled until onListenerConnected has run at least once.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("notification_listener_active", false)) {
            if (ServiceMain.mPlans != null) {
                for (Intent it : ServiceMain.mPlans) {
                    // Each plan Intent is expected to carry the "apps", "active", "type",
                    // "timeAllowed" and "time_used" extras as strings; the chained calls below
                    // read them with no null checks.
                    if (it.getStringArrayListExtra("apps").contains(sbn.getPackageName())) {
                        if (it.getStringExtra("active").equals("true")) {
                            // Only the first active plan covering this app is considered
                            if (it.getStringExtra("type").equals("usages")) {
                                // Both values are parsed as decimal integers and blocking starts
                                // when the limit is reached. For example, timeAllowed "30" with
                                // time_used "30" cancels the notification, while time_used "29"
                                // leaves it.
                                if (Integer.parseInt(it.getStringExtra("timeAllowed")) <= Integer.parseInt(it.getStringExtra("time_used"))) {
                                    Log.d(TAG, "Canceling notification");
                                    // The key identifies this single posted notification, so other
                                    // notifications from the same app are left alone.
                                    cancelNotification(sbn.getKey());
                                }
                            }
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Callback method when notification is removed
     */
    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        Log.i(TAG, "********** onNOtificationRemoved");
        Log.i(TAG, "ID :" + sbn.getId() + "\t" + sbn.getNotification().tickerText + "\t" + sbn.getPackageName());
        // The removal path only reports the event; it never consults plans.
        Intent i = new Intent("com.ixveria.android.NOTIFICATION_LISTENER_EXAMPLE");
        i.putExtra("notification_event", "onNotificationRemoved :" + sbn.getPackageName() + "\n");
        i.setPackage(getPackageName());

        sendBroadcast(i);
    }

    /**
     * Marks the notification listener as active once connected
     */
    @Override
    public void onListenerConnected() {
        Log.d(TAG, "Connected");
        // Sets the flag that enables plan-based cancelling in onNotificationPosted.
        setNotificationListenerActive(true);
    }

    @Override
    public void onListenerDisconnected() {
        Log.d(TAG, "Disconnected");
        // Clearing the flag stops onNotificationPosted from reading plans while the listener is
        // unbound.
        setNotificationListenerActive(false);
    }

    /**
     * Sets notification listener shared prefs to the indicated state
     * This value is used to check if the notification listener is active
     *
     * @param state is the new state
     */
    private void setNotificationListenerActive(boolean state) {
        Context context = this;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean("notification_listener_active", state);
        // commit writes synchronously, so the flag is saved before the connection callback
        // returns.
        edit.commit();
    }

    /**
     * Inner class for the Notification broadcast receiver
     */
    class NLServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "Received intent");
            //Cancels all notifications when this happens
            String command = intent.getStringExtra("command");
            // A missing or unknown command matches neither branch and does nothing.
            if ("clearall".equals(command)) {
                cancelAllNotifications();
            } else if ("list".equals(command)) {
                Intent i = new Intent("com.ixveria.android.NOTIFICATION_LISTENER_EXAMPLE");
                i.putExtra("notification_event", "=====================");
                i.setPackage(getPackageName());
                sendBroadcast(i);
                // The list is numbered from 1. With two active notifications, four broadcasts go
                // out: the "=====" header, "1 pkgA", "2 pkgB", and the closing "===== Notification
                // List ====" line.
                int i1 = 1;
                for (StatusBarNotification sbn : getActiveNotifications()) {
                    Intent i2 = new Intent("com.ixveria.android.NOTIFICATION_LISTENER_EXAMPLE");
                    i2.putExtra("notification_event", i1 + " " + sbn.getPackageName() + "\n");
                    i2.setPackage(getPackageName());
                    sendBroadcast(i2);
                    i1++;
                }
                // The footer marks the end of the list for whoever is collecting these events.
                Intent i3 = new Intent("com.ixveria.android.NOTIFICATION_LISTENER_EXAMPLE");
                i3.putExtra("notification_event", "===== Notification List ====");
                i3.setPackage(getPackageName());
                sendBroadcast(i3);
            }
        }
    }
}
