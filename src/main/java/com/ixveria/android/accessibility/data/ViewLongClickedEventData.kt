package com.ixveria.android.accessibility.data

import android.content.Context
import android.content.Intent
import android.util.Log

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.ixveria.android.Util
import com.ixveria.android.accessibility.AccessibilityEventModel
import com.ixveria.android.accessibility.OnAccessibilityEvent

import java.util.Locale

/**
 * Handles long presses, reacting only to a long press whose text is exactly the app's own name.
 */
class ViewLongClickedEventData: OnAccessibilityEvent {

    override fun onAccessibilityEvent(
        context: Context,
        accessibilityEventModel: AccessibilityEventModel
    ) {
        try {
            val rootNodeInfo = accessibilityEventModel.rootInWindow
            val pkgName = accessibilityEventModel.packageName
            val eventClassName = accessibilityEventModel.eventClassName
            // Null text throws here. The catch below logs it and drops the event.
            val clickedText =
                accessibilityEventModel.eventText!!.lowercase(Locale.ROOT)

            if (isSelfApp(clickedText)) {
                if (Util.shouldPerformUninstallProtectionTask(
                        context
                    )
                ) {
                    // Local broadcasts reach only receivers inside this process.
                    LocalBroadcastManager.getInstance(
                        context
                    ).sendBroadcast(
                        Intent("com.ixveria.focusing.accessibility.PERFORM_ACCESSIBILITY_ACTION").putExtra(
                            "ACTION_TYPE",
                            2
                        )
                    )
                }
            }
        } catch (e: Exception) {
            Log.d("", "OnViewLongClicked Error: " + e.message)
        }
    }

    /**
     * Brackets are stripped before an exact comparison. "[ixveria]" becomes "ixveria" and matches,
     * while "ixveria app" does not.
     */
    private fun isSelfApp(longClickedText: String): Boolean {
        return if (longClickedText.replace("[", "").replace("]", "") == "ixveria") {
            true
        } else false
    }
}
