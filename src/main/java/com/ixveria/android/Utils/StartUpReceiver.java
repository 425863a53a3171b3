/*
 * Responds to whichever broadcast it is registered for by reading two default shared-preference
 * switches. One switch starts ServiceMain and MyAccessibilityService, and the other opens
 * MainActivity. Both switches default to false and are checked independently of each other.
 */
package com.ixveria.android.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixveria.android.Activities.MainActivity;

/**
 * Class that is used to start services when triggered by an external intent
 */
public class StartUpReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {


        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Start services from intent
        boolean start = prefs.getBoolean("switch_start_with_system", false);
        // Both services are started together, or neither is.
        if (start) {
            Intent intent1 = new Intent(context, ServiceMain.class);
            context.startService(intent1);

            Intent intent2 = new Intent(context, MyAccessibilityService.class);
            context.startService(intent2);
            
        }

        // Open MainActivity if setting is enabled
        start = prefs.getBoolean("switch_start_in_foreground", false);
        if (start) {
            Intent intent1 = new Intent(context, MainActivity.class);
            // A receiver context is not an activity, so starting an activity from it requires
            // FLAG_ACTIVITY_NEW_TASK.
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent1);
        }
    }
}
