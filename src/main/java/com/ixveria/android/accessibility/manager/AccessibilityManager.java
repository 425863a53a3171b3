/*
 * Routes accessibility events to a handler chosen by event type. For each handled type, a new data
 * object is built and its onAccessibilityEvent is called with the context given to the constructor
 * and the event model. Any type without a case falls through the switch and is ignored. Because a
 * fresh handler object is created for every event, this class keeps no handler instances between
 * calls.
 */
package com.ixveria.android.accessibility.manager;

import android.content.Context;

import com.ixveria.android.accessibility.AccessibilityEventModel;
import com.ixveria.android.accessibility.AccessibilityEventType;
import com.ixveria.android.accessibility.data.NotificationStateChangedData;
import com.ixveria.android.accessibility.data.ViewClickedEventData;
import com.ixveria.android.accessibility.data.ViewLongClickedEventData;
import com.ixveria.android.accessibility.data.ViewTextChangeEventData;
import com.ixveria.android.accessibility.data.WindowContentChangeEventData;
import com.ixveria.android.accessibility.data.WindowStateChangedEventData;

public class AccessibilityManager {

    /**
     * The context is kept for the manager's whole life and passed unchanged to every handler.
     */
    private final Context context;

    public AccessibilityManager(Context context) {
        this.context = context;
    }

    public void OnAccessibilityEvent(AccessibilityEventType eventType, AccessibilityEventModel event) {
        // Switching on a null eventType throws a NullPointerException before any handler runs.
        switch (eventType) {
            case TYPE_VIEW_CLICKED:
                // For example, TYPE_VIEW_CLICKED builds a ViewClickedEventData and hands it the
                // stored context and the event.
                ViewClickedEventData viewClickedEventData = new ViewClickedEventData();
                viewClickedEventData.onAccessibilityEvent(context, event);
                break;

            case TYPE_VIEW_LONG_CLICKED:
                ViewLongClickedEventData viewLongClickedEventData = new ViewLongClickedEventData();
                viewLongClickedEventData.onAccessibilityEvent(context, event);
                break;

            case TYPE_WINDOW_CONTENT_CHANGED:
                WindowContentChangeEventData windowContentChangeEventData = new WindowContentChangeEventData();
                windowContentChangeEventData.onAccessibilityEvent(context, event);
                break;

            case TYPE_WINDOW_STATE_CHANGED:
                WindowStateChangedEventData windowStateChangedEventData = new WindowStateChangedEventData();
                windowStateChangedEventData.onAccessibilityEvent(context, event);
                break;

            case TYPE_VIEW_TEXT_CHANGED:
                ViewTextChangeEventData viewTextChangeEventData = new ViewTextChangeEventData();
                viewTextChangeEventData.onAccessibilityEvent(context, event);
                break;

            case TYPE_NOTIFICATION_STATE_CHANGED:
                // Notification state changes go to their own handler, separate from the view and
                // window cases above.
                NotificationStateChangedData notificationStateChangedData = new NotificationStateChangedData();
                notificationStateChangedData.onAccessibilityEvent(context, event);
                break;
        }
    }
}
