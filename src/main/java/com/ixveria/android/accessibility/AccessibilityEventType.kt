/*
 * Lists six accessibility event kinds: view clicks and long clicks, window changes, text edits and
 * notifications.
 */
package com.ixveria.android.accessibility

/**
 * Accessibility event types
 */
enum class AccessibilityEventType {
    /**
     * Declaration order sets each constant's ordinal.
     */
    TYPE_VIEW_CLICKED, TYPE_VIEW_LONG_CLICKED, TYPE_WINDOW_STATE_CHANGED, TYPE_WINDOW_CONTENT_CHANGED, TYPE_VIEW_TEXT_CHANGED, TYPE_NOTIFICATION_STATE_CHANGED
}
