package com.ixveria.android.accessibility.data

import android.content.Context

import com.ixveria.android.accessibility.AccessibilityEventModel
import com.ixveria.android.accessibility.OnAccessibilityEvent

/**
 * Receives notification state change events, which are accepted and ignored.
 */
class NotificationStateChangedData : OnAccessibilityEvent {

    override fun onAccessibilityEvent(
        context: Context,
        accessibilityEventModel: AccessibilityEventModel
    ) {

    }

}
