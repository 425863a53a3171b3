package com.ixveria.android.Activities

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.provider.Settings
import android.provider.Settings.SettingNotFoundException
import android.text.TextUtils.SimpleStringSplitter
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import com.ixveria.android.R
import com.ixveria.android.Util
import com.ixveria.android.Utils.MyAccessibilityService
import com.ixveria.android.isRegularFlavor
import com.google.android.material.snackbar.Snackbar

class AccessibilityCheckActivity : AppCompatActivity() {


    companion object {

        var permissions = arrayOf(
            Manifest.permission.FOREGROUND_SERVICE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )

        /**
         * Each read returns a new array, so changing the result never changes permissions.
         */
        val appPermissionsList: Array<String>
            get() = permissions.toMutableList().toTypedArray()
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.accessibility_check)
        val isNotificationPermAvailable =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
        val notificationManager = NotificationManagerCompat.from(this)
        val areNotificationsEnabled = notificationManager.areNotificationsEnabled()

        // Before API 33 there is no runtime notification permission. In that case, or when
        // notifications are already enabled, go straight to the accessibility check.
        if (isNotificationPermAvailable && !areNotificationsEnabled){
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.POST_NOTIFICATIONS
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                grantAccessibilityPermission()
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.POST_NOTIFICATIONS
                )
            ) {
                // The user has declined before, so instead of asking again, offer a shortcut to
                // this app's system settings page.
                Snackbar.make(
                    findViewById(R.id.parent_layout),
                    "The user denied the notifications ):",
                    Snackbar.LENGTH_LONG
                ).setAction("Settings") {
                    val myAppSettings = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    myAppSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    val uri = Uri.fromParts("package", packageName, null)
                    myAppSettings.data = uri
                    startActivity(myAppSettings)
                }.show()
            } else {
                // Request code 100 must match the check in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.POST_NOTIFICATIONS), 100)
            }
        } else {
            grantAccessibilityPermission()
        }

        // Opens the top-level Settings screen with flags that keep it out of recents and the back
        // history.
        findViewById<Button>(R.id.grant_restricted_access).setOnClickListener {
            val intent = Intent(Settings.ACTION_SETTINGS).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
            }
            startActivity(intent)
        }

        // The notification section is shown only on API levels that have the notification
        // permission.
        if (isNotificationPermAvailable){
            findViewById<LinearLayout>(R.id.topContainer1).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.topContainer1).visibility = View.GONE
        }

        showAccessibilityPermissionDialog()

        // On the regular flavor, an inactive device admin resets "flag" in ixveria_pref to false.
        if(isRegularFlavor()) {
            if (!Util.isDeviceAdminActive(this)) {
                val sharedPreferences =
                    getSharedPreferences("ixveria_pref", MODE_PRIVATE)
                val editor = sharedPreferences.edit()
                editor.putBoolean("flag", false)
                editor.apply()
            }
        }


    }

    private fun grantAccessibilityPermission() {
        val applicationContext: Context = getApplicationContext()

        // When the service is already on, open MainActivity and finish so Back does not return
        // here. Otherwise wire the button to the system accessibility screen.
        if (isAccessibilitySettingsOn(applicationContext)) {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        } else {
            findViewById<Button>(R.id.take_me_there).setOnClickListener {
                startActivity(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS))
            }
        }
    }

    @Suppress("DEPRECATION")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 100){
            // An empty result array means the request was interrupted, and it is handled like a
            // denial.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                grantAccessibilityPermission()
            } else {
                Snackbar.make(
                    findViewById(R.id.parent_layout),
                    "The user denied the notifications ):",
                    Snackbar.LENGTH_LONG
                ).setAction("Settings") {
                    val myAppSettings = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    myAppSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    val uri = Uri.fromParts("package", packageName, null)
                    myAppSettings.data = uri
                    startActivity(myAppSettings)
                }.show()
            }
        }
    }

    private val appFeedback: Boolean
        get() = PreferenceManager.getDefaultSharedPreferences(
            this
        ).getBoolean("app_feedback_dialog", false)

    private fun setAppFeedback(active: Boolean) {
        val sp = PreferenceManager.getDefaultSharedPreferences(this)
        val editor = sp.edit()
        editor.putBoolean("app_feedback_dialog", active)
        // commit() writes synchronously, so the stored value is in place before the dialog closes.
        editor.commit()
    }

    private fun showAccessibilityPermissionDialog() {
        // Shown on every launch until the user presses Ok. Cancel ends the whole process.
        if (!appFeedback) {
            AlertDialog.Builder(this)
                .setTitle("App Feedback")
                .setMessage(getString(R.string.app_feedback_text))
                .setPositiveButton(
                    "Ok"
                ) { dialog: DialogInterface, whichButton: Int ->
                    setAppFeedback(true)
                }
                .setNegativeButton(
                    android.R.string.cancel
                ) { dialog: DialogInterface?, whichButton: Int ->
                    System.exit(0)
                }.show()
        }
    }

    /**
     * Checked again on every resume, so coming back from accessibility settings with the service
     * switched on moves on without a tap.
     */
    override fun onResume() {
        if (isAccessibilitySettingsOn(this)) {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
        super.onResume()
    }

    /**
     * Returns true only when the global accessibility switch reads 1 and the colon-separated
     * enabled-services list contains this app's service as "package/ClassName", compared ignoring
     * case.
     */
    private fun isAccessibilitySettingsOn(mContext: Context): Boolean {
        // Stays 0 when the setting is missing, so that case counts as disabled.
        var accessibilityEnabled = 0
        // Built in the same "package/ClassName" form as the entries in
        // ENABLED_ACCESSIBILITY_SERVICES.
        val service = packageName + "/" + MyAccessibilityService::class.java.canonicalName
        try {
            accessibilityEnabled = Settings.Secure.getInt(
                mContext.applicationContext.contentResolver,
                Settings.Secure.ACCESSIBILITY_ENABLED
            )
            Log.v("accessbility", "accessibilityEnabled = $accessibilityEnabled")
        } catch (e: SettingNotFoundException) {
            Log.e(
                "accessbility",
                "Error finding setting, default accessibility to not found: " + e.message
            )
        }
        val mStringColonSplitter = SimpleStringSplitter(':')
        if (accessibilityEnabled == 1) {
            Log.v("accessbility", "***ACCESSIBILITY IS ENABLED*** -----------------")
            val settingValue = Settings.Secure.getString(
                mContext.applicationContext.contentResolver,
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES
            )
            // The enabled-services list can be null; that case falls through to false.
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue)
                while (mStringColonSplitter.hasNext()) {
                    val accessibilityService = mStringColonSplitter.next()
                    Log.v(
                        "accessbility",
                        "-------------- > accessibilityService :: $accessibilityService $service"
                    )
                    if (accessibilityService.equals(service, ignoreCase = true)) {
                        Log.v(
                            "accessbility",
                            "We've found the correct setting - accessibility is switched on!"
                        )
                        return true
                    }
                }
            }
        } else {
            Log.v("accessbility", "***ACCESSIBILITY IS DISABLED***")
        }
        return false
    }


}
