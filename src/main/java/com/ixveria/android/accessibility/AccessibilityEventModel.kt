package com.ixveria.android.accessibility

import android.os.Parcelable
import android.view.accessibility.AccessibilityNodeInfo

/**
 * What MyAccessibilityService copies out of one accessibility event for the handlers.
 */
class AccessibilityEventModel {
    var packageName: String? = null
    var eventText: String? = null
    var eventClassName: String? = null
    var eventSource: AccessibilityNodeInfo? = null
    var rootInWindow: AccessibilityNodeInfo? = null
    var parcelable: Parcelable? = null
}
