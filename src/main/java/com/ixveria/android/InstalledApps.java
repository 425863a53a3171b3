package com.ixveria.android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.LinkedHashMap;
import java.util.TreeMap;

/**
 * Lists the apps that have a launcher entry, from package name to label.
 */
public class InstalledApps {
    /**
     * System apps are listed only when systemApps is true.
     */
    public LinkedHashMap<String, String> getInstalledApps(Context context, Boolean systemApps) throws PackageManager.NameNotFoundException {
        PackageManager manager = context.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        LinkedHashMap<String, String> apps = new LinkedHashMap<>();
        for (ResolveInfo info : manager.queryIntentActivities(mainIntent, 0)) {
            ApplicationInfo app = manager.getApplicationInfo(info.activityInfo.packageName, 0);
            if (systemApps || (app.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
                apps.put(app.packageName, manager.getApplicationLabel(app).toString());
        }
        return apps;
    }

    /**
     * Returns the map ordered by its keys.
     */
    public static LinkedHashMap<String, String> sortMap(LinkedHashMap<String, String> map) {
        return new LinkedHashMap<>(new TreeMap<>(map));
    }
}
