package com.ixveria.android.accessibility;

import android.content.Context;

/**
 * This interface class contains the method override for different Accessibility Events
 * Please implement this class with different event data to handle the event
 */
public interface OnAccessibilityEvent {
    /**
     * Called once per event with the data for that event type.
     */
    void onAccessibilityEvent(Context context, AccessibilityEventModel event);
}
