package com.ixveria.android.accessibility

import android.util.Log

import timber.log.Timber

/**
 * Logs through Timber, tagged with the given tag or else the caller's class name. A frequent
 * message, such as one per walked node, goes to logcat only and stays out of the log file.
 */
fun logVerbose(caller: Any, message: String, tag: String, throwable: Throwable? = null, frequent: Boolean = false) {
    val name = tag.ifEmpty { caller.javaClass.simpleName }
    if (frequent) Log.v(name, message, throwable) else Timber.tag(name).v(throwable, message)
}

fun logException(caller: Any, message: String, tag: String, exception: Throwable, frequent: Boolean = false) {
    val name = tag.ifEmpty { caller.javaClass.simpleName }
    if (frequent) Log.e(name, message, exception) else Timber.tag(name).e(exception, message)
}
