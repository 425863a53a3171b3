/*
 * Pairs app names with Boolean check flags, matched by list index.
 */
package com.ixveria.android

import java.util.ArrayList

data class AppData(
    val names: ArrayList<String>,
    val checks: ArrayList<Boolean>
)
