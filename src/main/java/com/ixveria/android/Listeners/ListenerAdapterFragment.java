/*
 * Callback contract between a page and its host: saveData passes a string list tagged with the
 * enum naming which setting it holds, while updateNextButton and callback pass plain strings.
 */
package com.ixveria.android.Listeners;

import java.util.ArrayList;

public interface ListenerAdapterFragment {
    enum ListenerAdapterFragmentDataType {
        WEBSITES,
        APPS,
        DAYS,
        TIMES,
        USAGES_TIME,
        USAGES_TYPE,
        LAUNCHES_COUNT,
        LAUNCHES_LENGTH,
        LAUNCHES_BREAKS,
        NAME,
        PASSWORD,
        PASSWORD_LENGTH,
        FORCE_MODE,
        START_FROM,
        END_ON,
        QUICK_FOCUS,
        QUICK_FOCUS_TIME,
        INACTIVE_PASSWORD,
        INACTIVE_PASSWORD_LENGTH,
        INACTIVE_FORCE_MODE
    }

    void updateNextButton(String info);
    void saveData(ListenerAdapterFragmentDataType type, ArrayList<String> data);
    void callback(String next);
}
