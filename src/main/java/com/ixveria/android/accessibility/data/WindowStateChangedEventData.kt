package com.ixveria.android.accessibility.data

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.view.accessibility.AccessibilityNodeInfo

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.ixveria.android.Activities.TamperProtectionActivity
import com.ixveria.android.accessibility.AccessibilityEventModel
import com.ixveria.android.accessibility.OnAccessibilityEvent

/**
 * Keeps the packages of the last two windows, so click handlers know whether Settings was the
 * window before the current one.
 */
class WindowStateChangedEventData : OnAccessibilityEvent {

    companion object {
        var lastWindowPackage = ""
        var seclastWindowPackage = ""

        /**
         * A package that is not installed counts as not a system app.
         */
        fun isSystemApp(context: Context, packageName: String): Boolean {
            return try {
                context.packageManager.getApplicationInfo(packageName, 0).flags and ApplicationInfo.FLAG_SYSTEM != 0
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        }

        /**
         * Sends the user back (or home when goBack is false) through MyAccessibilityService and
         * shows the tamper protection dialog.
         */
        fun performAppProtectionTask(context: Context, nodeInfo: AccessibilityNodeInfo?, packageName: String, goBack: Boolean) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(
                Intent("com.ixveria.focusing.accessibility.PERFORM_ACCESSIBILITY_ACTION")
                    .putExtra("ACTION_TYPE", if (goBack) 1 else 0)
            )
            context.startActivity(
                Intent(context, TamperProtectionActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }

    override fun onAccessibilityEvent(context: Context, accessibilityEventModel: AccessibilityEventModel) {
        val pkgName = accessibilityEventModel.packageName
        if (pkgName.isNullOrEmpty() || pkgName == lastWindowPackage) return
        seclastWindowPackage = lastWindowPackage
        lastWindowPackage = pkgName
    }
}
