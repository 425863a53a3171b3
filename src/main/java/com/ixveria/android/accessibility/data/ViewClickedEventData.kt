package com.ixveria.android.accessibility.data

import android.content.Context
import android.util.Log

import com.ixveria.android.accessibility.AccessibilityEventModel
import com.ixveria.android.accessibility.AccessibilityUtil
import com.ixveria.android.accessibility.OnAccessibilityEvent

import java.util.Locale

class ViewClickedEventData: OnAccessibilityEvent {

    companion object {
        private const val TAG = "ViewClickedEventData"

        /**
         * Matching is by substring on already lowercased text. "reset wi-fi, mobile & bluetooth
         * settings" matches through "reset" plus "settings".
         */
        fun isFactoryResetOptionTaped(clickedText: String): Boolean {
            return (clickedText.contains("factory reset")
                    || clickedText.contains("data reset")
                    || clickedText.contains("reset") && clickedText.contains("data reset")
                    || clickedText.contains("reset") && clickedText.contains("data")
                    || clickedText.contains("reset") && clickedText.contains("settings")
                    || clickedText.contains("erase") && clickedText.contains("data")
                    || clickedText.contains("reset") && clickedText.contains("accessibility")
                    || clickedText.contains("reset all settings"))
        }

        fun isDeviceAdminAppsClicked(clickedText: String): Boolean {
            return (clickedText.contains("device admin app")
                    || clickedText.contains("admin apps")
                    || clickedText.contains("device administrator"))
        }

        fun checkAnyPlanActive(context: Context): Boolean {
            return true
        }
    }

    override fun onAccessibilityEvent(
        context: Context,
        accessibilityEventModel: AccessibilityEventModel
    ) {
        try {
            val rootNodeInfo = accessibilityEventModel.rootInWindow
            val pkgName = accessibilityEventModel.packageName
            val eventClassName = accessibilityEventModel.eventClassName
            // Lowercased with Locale.ROOT so the lowercase keywords match regardless of device
            // locale. Null text becomes "", which matches no keyword.
            val clickedText =
                accessibilityEventModel.eventText?.lowercase(Locale.ROOT) ?: ""
            val clickedNode = accessibilityEventModel.eventSource

            // Recorded before any check, so every click, even an empty one, replaces the last
            // clicked text.
            AccessibilityUtil.lastClickedText = clickedText

            // True only when Settings is the current package or the previous window, and the event
            // package is a system app. A null package throws here, and the outer catch logs it.
            val isSettingsApp =
                if (WindowStateChangedEventData.seclastWindowPackage == "com.android.settings"
                    || pkgName == "com.android.settings"
                ) {
                    WindowStateChangedEventData.isSystemApp(context, pkgName!!)
                } else {
                    false
                }

            // The first matching branch wins. A "date and time" click is handled in any package,
            // while "date & time" and reset options are handled only inside Settings.
            if ((isSettingsApp && clickedText.contains("date & time")) || clickedText.contains("date and time")) {
                WindowStateChangedEventData.performAppProtectionTask(context, null, pkgName!!, false)
            } else if (isSettingsApp && isFactoryResetOptionTaped(clickedText)) {
                WindowStateChangedEventData.performAppProtectionTask(context, null, pkgName!!, false)
            } else if (isDeviceAdminAppsClicked(clickedText)) {
                checkAnyPlanActive(context)
            }
        } catch (e: Exception) {
            // Failures are only logged, so one bad event never stops later events.
            Log.d("OnViewClickedEvent ", "OnViewClickedEvent Error: " + e.message)
        }
    }

}
