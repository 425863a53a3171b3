package com.ixveria.android.accessibility

/**
 * Utility class to hold data received from accessibility service
 */
object AccessibilityUtil {
    var windowContentPackage = ""
    var lastClickedText = ""
    var lastBlockedSite = ""
    var lastBlockedApp = ""
    var lastVisitedUrl = ""
    var lastInPageKeyword = ""
    var lastRegexKeyword = ""
    /**
     * Read-only list; updates must assign a new list rather than mutate it.
     */
    var browsersInstalled = listOf<String>()
}
