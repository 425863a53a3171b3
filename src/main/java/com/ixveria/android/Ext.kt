package com.ixveria.android

import android.content.Context
import android.content.pm.PackageManager

/**
 * No metadata at all, missing "flavor_name" metadata, or any value without "regular" in any case,
 * yields false.
 */
fun Context.isRegularFlavor(): Boolean {
    val uninstallProtectionFlavorName = this.packageManager
        .getApplicationInfo(this.packageName, PackageManager.GET_META_DATA)
        .metaData
        ?.getString("flavor_name")

    return uninstallProtectionFlavorName
        ?.lowercase()
        ?.contains("regular") == true
}
