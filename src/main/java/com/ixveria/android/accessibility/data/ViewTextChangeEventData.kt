package com.ixveria.android.accessibility.data

import android.content.Context

import com.ixveria.android.accessibility.AccessibilityEventModel
import com.ixveria.android.accessibility.OnAccessibilityEvent

/**
 * Receives text change events, which are accepted and ignored.
 */
class ViewTextChangeEventData: OnAccessibilityEvent {

    override fun onAccessibilityEvent(
        context: Context,
        accessibilityEventModel: AccessibilityEventModel
    ) {

    }
}
