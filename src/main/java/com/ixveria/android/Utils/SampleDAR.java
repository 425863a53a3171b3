package com.ixveria.android.Utils;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ixveria.android.Activities.SettingsActivity;

// subclass of DeviceAdminReceiver
public class SampleDAR extends DeviceAdminReceiver {
    @Override
    // called when user disables device administrator
    public void onDisabled(Context context, Intent intent) {
        // Clears "flag" in the same "ixveria_pref" store that onDisableRequested reads.
        SharedPreferences prefs = context.getSharedPreferences("ixveria_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("flag", false);
        edit.commit();
    }

    @Override
    // called when user enables device administrator
    public void onEnabled(Context context, Intent intent) {
        super.onEnabled(context, intent);
    }

    @Override
    // called when user has requested to disable device administrator
    // notice that this is disabling, instead of disabled
    public CharSequence onDisableRequested(Context context, Intent intent) {
        SharedPreferences prefs = context.getSharedPreferences("ixveria_pref", Context.MODE_PRIVATE);
        if (prefs.getBoolean("flag", false) == true) {
            Intent myIntent = new Intent(context, SettingsActivity.class);
            // A new task is required because the receiver context is not an Activity.
            myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(myIntent);
        } else {
            Intent myIntent = new Intent(context, SettingsActivity.class);
            myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(myIntent);
        }
        // The returned text is shown to the user in the confirmation prompt before administrator
        // rights are removed.
        return "disableIxveRiaAdministrator";
    }
}
