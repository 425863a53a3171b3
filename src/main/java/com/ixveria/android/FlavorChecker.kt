/*
 * Gives Java callers a static entry point to the Context flavor check.
 */
package com.ixveria.android

import android.content.Context
import kotlin.jvm.JvmStatic

object FlavorChecker {
    @JvmStatic
    fun isRegularFlavor(context: Context): Boolean {
        return context.isRegularFlavor()
    }
}
