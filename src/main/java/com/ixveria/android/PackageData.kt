/*
 * Two lists of package names, split into checked and unchecked groups.
 */
package com.ixveria.android

import java.util.ArrayList

data class PackageData(
    val checked: ArrayList<String>,
    val unchecked: ArrayList<String>
)
