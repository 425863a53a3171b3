/*
 * Static helpers that order app or package names so that checked entries come before unchecked
 * ones, keeping a parallel list of Boolean flags aligned by index. filterApps orders names by the
 * value order of sortedMap2 and writes the resulting flags back into the caller's sortedMap.
 * filterPackages reads those flags through filterCheckedMap and filterNotCheckedMap, so calling it
 * after filterApps sees the updated state. The last helpers ask the system which package handles
 * Settings and whether this app's device admin receiver is active.
 */
package com.ixveria.android

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import java.util.ArrayList
import java.util.LinkedHashMap
import kotlin.jvm.JvmStatic

@Suppress("SameParameterValue")
object Util {

  @JvmStatic fun toggleApp(
    names: ArrayList<String>,
    checks: ArrayList<Boolean>,
    index: Int
  ) : AppData {
    // Arrange all checked apps on top of the list
    val map: HashMap<String, Boolean> = HashMap<String, Boolean> ()

    // A repeated name collapses into one entry that keeps its last flag. If checks is shorter than
    // names, this throws IndexOutOfBoundsException.
    for (i in names.indices) {
      map[names[i]] = checks[i]
    }
    // Each group is sorted by name. For example, names [b, a, c] with flags [false, true, false]
    // give [a, b, c] with flags [true, false, false].
    val trues: Map<String, Boolean> = map.filterValues { it }.toSortedMap()
    val falses: Map<String, Boolean> = map.filterValues { !it }.toSortedMap()

    val none: ArrayList<String> = ArrayList()
    val checked: ArrayList<Boolean> = ArrayList()
    none.addAll(trues.keys.toSortedSet())
    checked.addAll(Array(trues.size, { true }).toList())
    none.addAll(falses.keys.toSortedSet())
    checked.addAll(Array(falses.size, { false }).toList())

    return AppData(ArrayList(none), ArrayList(checked))
  }

  @JvmStatic fun getCheckPkgs(
    names: ArrayList<String>,
    checks: ArrayList<Boolean>
  ) : ArrayList<String> {
    val result = ArrayList<String>()

    // Keeps input order. Because checks is indexed by the positions of names, it must be at least
    // as long as names.
    for (i: Int in 0..names.size-1) {
      if (checks[i]) result.add(names[i])
    }
    return ArrayList(result)
  }

  @JvmStatic fun filterPackages(
    sortedMap: LinkedHashMap<String, Boolean>,
    sortedMap2: LinkedHashMap<String, String>,
    app: String = "",
    appChecked: Boolean = false,
    systemCheckedPkgs: ArrayList<String>
  ) : PackageData {
    val checkedNames = ArrayList<String>()
    val uncheckName = ArrayList<String>()
    val checkedAppMap = ArrayList(filterCheckedMap(sortedMap, sortedMap2))
    val uncheckedAppMap = ArrayList(filterNotCheckedMap(sortedMap, sortedMap2))
    // A package in systemCheckedPkgs is always checked. Any other package is placed by its flag in
    // sortedMap. Output follows the iteration order of sortedMap2, and packages absent from it are
    // left out.
    sortedMap2.forEach { (appName, pkgName) ->
      if (systemCheckedPkgs.contains(pkgName)) checkedNames.add(pkgName)
      if (checkedAppMap.contains(pkgName) && !systemCheckedPkgs.contains(pkgName)) checkedNames.add(pkgName)
      if (uncheckedAppMap.contains(pkgName) && !systemCheckedPkgs.contains(pkgName)) uncheckName.add(pkgName)
    }
    return PackageData(ArrayList(checkedNames), ArrayList(uncheckName))
  }

  @JvmStatic fun filterApps(
    apps: ArrayList<String>,
    appChecks: ArrayList<Boolean>,
    sortedMap: LinkedHashMap<String, Boolean>,
    sortedMap2: LinkedHashMap<String, String>,
  ): AppData {
    if (apps.size != appChecks.size) {
      throw IllegalArgumentException("Apps and appChecks lists must have the same size")
    }

    val toBeChecked = ArrayList<String>()
    val toBeUnchecked = ArrayList<String>()
    apps.forEachIndexed { index, element ->
      if (appChecks[index]) {
        toBeChecked.add(element)
      } else {
        toBeUnchecked.add(element)
      }
    }

    val checkedVal = ArrayList<String>()
    val uncheckedVal = ArrayList<String>()
    // The first pass orders names by where they appear among the values of sortedMap2, so the
    // map's order wins over input order.
    sortedMap2.forEach { (appName, pkgName) ->
      run {
        if (toBeChecked.contains(pkgName)) {
          checkedVal.add(pkgName)
        } else if (toBeUnchecked.contains(pkgName)) {
          uncheckedVal.add(pkgName)
        }
      }
    }
    // Names not found in sortedMap2 are appended in input order, and names already added are
    // skipped.
    toBeChecked.forEach {
      run {
        if (!checkedVal.contains(it)) {
          checkedVal.add(it)
        }
      }
    }
    toBeUnchecked.forEach {
      run {
        if (!uncheckedVal.contains(it)) {
          uncheckedVal.add(it)
        }
      }
    }

    // For example, apps [x, y, z] with flags [false, true, true], where sortedMap2 yields z and
    // then x, give [z, y, x] with flags [true, true, false].
    val names: ArrayList<String> = ArrayList()
    val checks: ArrayList<Boolean> = ArrayList()

    names.addAll(checkedVal)
    for (index in 0..checkedVal.size - 1) {
      checks.add(true)
    }
    names.addAll(uncheckedVal)
    for (index in 0..uncheckedVal.size - 1) {
      checks.add(false)
    }

    // This inserts any missing keys, and it overwrites flags the caller's map already held.
    for (i in 0..names.size - 1) {
      sortedMap[names[i]] = checks[i]
    }

    return AppData(ArrayList(names), ArrayList(checks))
  }

  @JvmStatic fun filterCheckedMap(
    map: LinkedHashMap<String, Boolean>,
    map2: LinkedHashMap<String, String>
  ): List<String> {
    val checkedMap = map.filterValues { it }
    return checkedMap.map { it.key }.sorted()
  }

  @JvmStatic fun filterNotCheckedMap(
    map: LinkedHashMap<String, Boolean>,
    map2: LinkedHashMap<String, String>
  ): List<String> {
    val uncheckedMap = map.filterValues { !it }
    return uncheckedMap.map { it.key }.sorted()
  }

  @JvmStatic fun filterPackages(
    map: ArrayList<String>,
    packages: List<String>,
  ): List<String> {
    // Each contains call searches packages linearly. The survivors are returned sorted.
    return map.filter {
      !packages.contains(it)
    }.sorted()
  }

  fun querySettingPkgName(context: Context): String {
    val pm: PackageManager = context.packageManager
    val i = Intent(Settings.ACTION_SETTINGS)
    val results = pm.queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY)
    // The first activity that resolves the Settings action supplies the package name. When none
    // resolves, a fixed name is returned.
    if (results != null && !results.isEmpty()) {
      return results[0].activityInfo.packageName
    }
    return "com.android.settings"
  }

  fun shouldPerformUninstallProtectionTask(context: Context): Boolean {
    context.getSharedPreferences("ixveria_pref", Context.MODE_PRIVATE)
    return true
  }

  @JvmStatic fun isDeviceAdminActive(context: Context): Boolean {
    val deviceManger = context
      .getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager

    // Only a receiver whose class name is this package plus the fixed suffix counts, so a receiver
    // under any other name yields false.
    return deviceManger.isAdminActive(
      ComponentName(
        context.packageName,
        context.packageName + ".Utils.SampleDAR"
      )
    )
  }
}
