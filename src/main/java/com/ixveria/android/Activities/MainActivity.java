/*
 * Hosts the main screen: a pager of plans fed by AdapterPageMain, plus startup checks for usage
 * access, accessibility and battery optimization, and several one-time dialogs. Plans travel as
 * Intents whose string extras (status, active, password, forceMode and their inactive_ twins)
 * steer the flow. checkPassword either goes straight to proceedCheck or first asks for a password
 * or offers a copy. Each change goes through the adapter and is followed by an update request to
 * ServiceMain, whose SERVICE_UPDATE local broadcast refreshes the pager. The m_skipNextResume flag
 * links onCreate, onActivityResult and onResume so the resume check runs only when needed.
 */
package com.ixveria.android.Activities;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.ixveria.android.Adapters.AdapterPageMain;
import com.ixveria.android.Adapters.FragmentPageMain;
import com.ixveria.android.FlavorChecker;
import com.ixveria.android.Listeners.MainListener;
import com.ixveria.android.R;
import com.ixveria.android.Utils.DBHelper;
import com.ixveria.android.Utils.MyAccessibilityService;
import com.ixveria.android.Utils.NotificationUpdateReceiver;
import com.ixveria.android.Utils.PlanIntent;
import com.ixveria.android.Utils.ServiceMain;
import com.ixveria.android.dialogs.DialogListener;
import com.ixveria.android.dialogs.EmergencyStopDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import me.drakeet.support.toast.ToastCompat;

public class MainActivity extends AppCompatActivity implements MainListener
{
    /**
     * Log tag for lifecycle and plan-flow messages; the accessibility helpers log under their own
     * tag instead.
     */
    public static final String D_TAG = "MainActivity";

    /**
     * Main activity pager.
     */
    private ViewPager m_pager;

    /**
     * Progress bar instance.
     */
    private View m_progressBar;

    /**
     * Main pager adapter.
     */
    private AdapterPageMain m_adapterPage;

    /**
     * Refresh information from ServiceMain.
     */
    private BroadcastReceiver m_receiver;

    /**
     * Permission button.
     */
    private Button m_permissionButton;

    /**
     * Permission text view.
     */
    private TextView m_permissionText;

    /**
     * Skip the next resume check.
     */
    private boolean m_skipNextResume = false;

    /**
     * Only logs; views and system services are set up in onCreate, once the activity is attached.
     */
    public MainActivity() {
        Log.d(D_TAG, "main: constructor");
    }

    /**
     * Walks ActivityManager.getRunningServices with Integer.MAX_VALUE as the cap, so the list is
     * not cut short, and returns true at the first entry whose component class name equals the
     * given class's fully qualified name; an empty list gives false. onCreate and onActivityResult
     * use it to send a start intent only when no instance is listed, and onResume uses it to
     * choose between progress bar and pager.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the usage-stats app op for this package's own uid; only MODE_ALLOWED counts as
     * granted, so MODE_DEFAULT, MODE_IGNORED and MODE_ERRORED all give false, as does failing to
     * look up the own package.
     */
    private boolean checkPermission() {
        try {
            PackageManager packageManager = getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
            AppOpsManager appOpsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    applicationInfo.uid, applicationInfo.packageName);
            if (mode == AppOpsManager.MODE_ALLOWED) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return false;
    }

    /**
     * Asks once per versionCode whether to open notification listener settings. old_version
     * defaults to -1, so the first run always qualifies; later runs qualify only after versionCode
     * grows, e.g. with 14 stored, version 14 skips the dialog while 15 shows it and stores 15.
     */
    private void checkNotificationListener(SharedPreferences sp) {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            int version = packageInfo.versionCode;
            int oldVersion = sp.getInt("old_version", -1);

            // Show message.
            if (!sp.getBoolean("notification_listener_active", false) &&
                    (oldVersion == -1 || version > oldVersion)) {
                // The current versionCode is stored before the dialog opens, so either answer
                // postpones the question until an upgrade raises versionCode. It is asked only
                // while the notification_listener_active flag is false.
                sp.edit().putInt("old_version", version).commit();
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("To be able to block app notifications we need notification access. Would you like it enabled?")
                        .setTitle("Notification access");

                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The positive answer only opens the system settings screen; nothing in
                        // this method writes notification_listener_active.
                        Intent requestIntent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                        startActivity(requestIntent);
                    }
                });
                builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.create().show();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Limits the browser warning to once a week: last_checked_chrome in ixveria_pref holds the
     * millisecond time of the last warning, -1 meaning none yet. The interval 1000*60*60*24*7 is
     * 604,800,000 ms, which still fits in an int. The timestamp is written only when a warning is
     * shown, so while the installed version is current or the package is absent, the version is
     * queried on every call.
     */
    private void checkBrowserVersionCode() {
        SharedPreferences preferences = getSharedPreferences("ixveria_pref", Context.MODE_PRIVATE);
        long lastCheckedChromeTime = preferences.getLong("last_checked_chrome", -1);
        Calendar calendar = Calendar.getInstance();

        if (lastCheckedChromeTime != -1) {

            if ((calendar.getTimeInMillis() - lastCheckedChromeTime) > 1000 * 60 * 60 * 24 * 7) {
                if (isOldChromeVersion(preferences)) {
                    saveLastTimeCheckedChromeVersion(preferences, calendar);
                    showUpdateChrome();
                }
            }
        } else {
            // With no stored timestamp the version check runs at once, without the weekly gap.
            if (isOldChromeVersion(preferences)) {
                saveLastTimeCheckedChromeVersion(preferences, calendar);
                showUpdateChrome();
            }
        }
    }

    /**
     * Commits synchronously, so the weekly window is measured from this warning even if the app
     * stops right after.
     */
    private void saveLastTimeCheckedChromeVersion(SharedPreferences preferences, Calendar calendar) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("last_checked_chrome", calendar.getTimeInMillis());
        editor.commit();
    }

    /**
     * True only when the package com.android.chrome is installed and its versionCode is below
     * 332510900. A missing package raises NameNotFoundException, which is printed and treated as
     * not old, so devices without it never see the warning.
     */
    private boolean isOldChromeVersion(SharedPreferences sp) {
        int chromeVersionCode;
        try {
            chromeVersionCode = getPackageManager().getPackageInfo("com.android.chrome", 0).versionCode;
            Log.d("AccessibilityService", "Chrome version code " + chromeVersionCode);
            if (chromeVersionCode < 332510900)
                return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A plain notice; the OK button adds nothing beyond the dialog's own dismissal.
     */
    private void showUpdateChrome() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setMessage("Please update Google Chrome").setTitle("Warning");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    /**
     * Schedules a daily broadcast to NotificationUpdateReceiver. FLAG_CANCEL_CURRENT with the
     * fixed request code 280192 cancels any earlier PendingIntent for the same receiver intent, so
     * calling this on every onCreate replaces the schedule instead of stacking another one.
     * FLAG_IMMUTABLE satisfies the platform rule that S and later need an explicit mutability
     * flag.
     */
    private void setUpAlarmForUpdateChecker() {
        Intent receiverIntent = new Intent(this, NotificationUpdateReceiver.class);
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getBroadcast(
                    getApplicationContext(),
                    280192,
                    receiverIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(
                    getApplicationContext(),
                    280192,
                    receiverIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        // Keeps today's date and the current seconds and milliseconds, moving only hour and minute
        // to 11:00. If that moment has already passed today the trigger lies in the past and the
        // first alarm fires soon after, not a day later. setInexactRepeating lets the system shift
        // each delivery within INTERVAL_DAY, and RTC_WAKEUP wakes the device for it.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 11);
        calendar.set(Calendar.MINUTE, 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.setInexactRepeating(android.app.AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), android.app.AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    /**
     * Order matters: the pager and the SERVICE_UPDATE receiver are wired before any service is
     * started, so a broadcast sent after startService finds a receiver. The permission result
     * decides whether ServiceMain and MyAccessibilityService are started at all. The later checks
     * each decide from stored flags whether to show a dialog and do not wait for one another, so
     * several dialogs can stack on a first launch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // When this app's service is not listed as enabled, the system accessibility settings open
        // on top at once; onCreate still finishes its setup underneath.
        if (!isAccessibilitySettingsOn(getApplicationContext())) {
            Intent intent = new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS);
            startActivity(intent);
        }
        // Initialize.
        m_pager = findViewById(R.id.pager);
        m_progressBar = findViewById(R.id.progressBar);
        // Hidden at start; onResume shows it while ServiceMain runs, and the receiver below hides
        // it again.
        m_progressBar.setVisibility(View.INVISIBLE);
        m_adapterPage = new AdapterPageMain(getSupportFragmentManager());
        // The adapter receives this activity as both first and third argument and is given to the
        // pager only after setup has run.
        m_adapterPage.setup(this, getPackageManager(), this);
        m_pager.setAdapter(m_adapterPage);


        // Update plans tab from main service.
        IntentFilter filter = new IntentFilter();
        filter.addAction("SERVICE_UPDATE");
        // Registered through LocalBroadcastManager, so only in-process broadcasts with action
        // SERVICE_UPDATE reach it. Each one reloads the adapter and swaps the progress bar for the
        // pager, ending the loading state that onResume enters while ServiceMain is running.
        m_receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("SERVICE_UPDATE")) {
                    Log.d(D_TAG, "Updating plans");
                    m_adapterPage.update();

                    m_pager.setVisibility(View.VISIBLE);
                    m_progressBar.setVisibility(View.INVISIBLE);
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(m_receiver, filter);

        boolean gotPermission = checkPermission();

        m_permissionButton = findViewById(R.id.button);
        m_permissionText = findViewById(R.id.textView);
        // Without usage access the pager stays hidden and only the permission text and button
        // remain. The skip flag stops the onResume that directly follows onCreate from repeating
        // this check. The button clears it before opening usage-access settings, so coming back
        // from there re-runs the check in onResume.
        if (!gotPermission) {
            m_skipNextResume = true;
            m_pager.setVisibility(View.INVISIBLE);
            m_permissionButton.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View view) {
                    m_skipNextResume = false;
                    Intent requestIntent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                    startActivity(requestIntent);
                }
            });
        } else {
            // With usage access granted the prompt is hidden. ServiceMain is started if not listed
            // as running, and MyAccessibilityService only while it is enabled in accessibility
            // settings and not already running.
            m_permissionButton.setVisibility(View.INVISIBLE);
            m_permissionText.setVisibility(View.INVISIBLE);
            if (!isServiceRunning(ServiceMain.class)) {
                startService(new Intent(this, ServiceMain.class));
            }
            if (isAccessibilitySettingsOn(this)) {
                if (!isServiceRunning(MyAccessibilityService.class)) {
                    startService(new Intent(this, MyAccessibilityService.class));
                }
            }

            // If fresh start, skip onResume.
            if (savedInstanceState == null) {
                // On a recreated activity (non-null saved state) the flag stays false, so the
                // following onResume re-checks permission and shows the progress bar while
                // ServiceMain runs.
                m_skipNextResume = true;
            }
        }

        Log.d(D_TAG, "main: on create.");
        // Default preferences hold the one-time message flags and switch_start_with_system; the
        // browser check and the protected-apps check use the separate ixveria_pref and
        // ProtectedApps files.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        //Show battery optimization dialog if they haven't turned it off
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent batteryIntent = new Intent();
            String packageName = getPackageName();
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            // The system request, with package:<name> as data, opens on each onCreate until the
            // exemption is granted. If no activity handles it, general settings open with a toast
            // instead, but only the first time; displayed_battery_saving_message then stays true
            // and later failures pass silently.
            if (!powerManager.isIgnoringBatteryOptimizations(packageName)) {
                try {
                    batteryIntent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    batteryIntent.setData(Uri.parse("package:" + packageName));
                    startActivity(batteryIntent);
                } catch (android.content.ActivityNotFoundException notCalled) {
                    if (!prefs.getBoolean("displayed_battery_saving_message", false)) {
                        startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
                        ToastCompat.makeText(this, "Couldn\\'t find battery optimization settings, bringing you to system settings.", Toast.LENGTH_LONG).show();
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("displayed_battery_saving_message", true);
                        editor.commit();
                    }
                }
            }
        }

        //Schedule the daily update check.
        if (FlavorChecker.isRegularFlavor(this)) {
            // The daily update alarm is scheduled only when FlavorChecker reports the regular
            // flavor.
            setUpAlarmForUpdateChecker();
        }

        //Set the default start with system reboot setting to true
        if (!prefs.contains("switch_start_with_system")) {
            // Written only when the key is absent, so a later false choice by the user is never
            // overwritten.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("switch_start_with_system", true);
            editor.commit();
        }

        checkBrowserVersionCode();

        checkNotificationListener(prefs);

        ifHuaweiAlert();

        showAccessibilityPermissionDialog();

        showAppUpgradeDialog();
    }

    /**
     * Shown on every onCreate until an email was saved (app_upgrade_email_alert) or Never Show
     * Again was pressed (app_upgrade_email_alert_show); Cancel sets neither, so the dialog returns
     * next time. The layout is inflated with a null parent because it becomes the dialog's own
     * view.
     */
    private void showAppUpgradeDialog() {
        if (!getEmailAlertState() && !getEmailAlertShowAgain()) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.dialog_app_upgrade, null, false);
            final EditText email = layout.findViewById(R.id.email);
            TextView message = layout.findViewById(R.id.text);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            String msg = "\nBrightDesk is being updated to a new version!"
                    + "\n\nAnd we've got lots of amazing things in store for future releases."
                    + "\n\nIf you want access, enter your info below to get on the wait-list.\n\n";
            message.setText(msg);

            builder.setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("New Version")
                    .setView(layout).setPositiveButton("Save", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int whichButton) {
                            Toast.makeText(MainActivity.this, "Saving Email, Please Wait", Toast.LENGTH_SHORT).show();
                            // The request runs on a new thread because network calls are not
                            // allowed on the main thread, and the outcome is posted to the main
                            // looper for the toasts and the preference write. The Save button has
                            // already closed the dialog, so a failure only shows a toast, and the
                            // dialog returns on the next onCreate.
                            new Thread(new Runnable() {
                                public void run() {
                                    final Boolean success = httpPostRequest(MainActivity.this, email.getText().toString().trim());
                                    // Report the result on the main thread.
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (success) {
                                                // Only a successful request sets
                                                // app_upgrade_email_alert, which stops the dialog on
                                                // later launches.
                                                setEmailAlertState(true);
                                                dialog.dismiss();
                                                Toast.makeText(MainActivity.this, "Email Saved Successfully", Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(MainActivity.this, "Failed, Try Again", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                                }
                            }).start();
                        }
                    }).setNegativeButton(android.R.string.cancel, null).setNeutralButton("Never Show Again", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setEmailAlertStateShowAgain(true);
                        }
                    }).show();
        }
    }

    /**
     * Each of these small helpers reads or writes one boolean in the default preferences; the
     * setters use commit, which writes synchronously before returning.
     */
    private void setAppFeedback(boolean val) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("app_feedback_dialog", val);
        editor.commit();
    }

    /**
     * Defaults to false, so the feedback notice appears until its OK button is pressed.
     */
    private Boolean getAppFeedback() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        return prefs.getBoolean("app_feedback_dialog", false);
    }

    /**
     * Set true only after the email request got HTTP 200.
     */
    private void setEmailAlertState(boolean val) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("app_upgrade_email_alert", val);
        editor.commit();
    }

    /**
     * True after Never Show Again; here true means the dialog is not shown.
     */
    private void setEmailAlertStateShowAgain(boolean val) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("app_upgrade_email_alert_show", val);
        editor.commit();
    }

    private Boolean getEmailAlertShowAgain() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        return prefs.getBoolean("app_upgrade_email_alert_show", false);
    }

    private Boolean getEmailAlertState() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        return prefs.getBoolean("app_upgrade_email_alert", false);
    }

    /**
     * Sends the email as a URL-encoded query parameter of a POST with no body, to the
     * update_server preference (or its default) plus /android-updates/; e.g. a+b@c is sent as
     * a%2Bb%40c. Returns true only when the server answers HTTP 200 and the body reads without
     * error; the body is collected but not used. Any exception, including a 30-second connect or
     * read timeout, yields false.
     */
    public static Boolean httpPostRequest(Context c, String email) {
        Boolean response = false;
        HttpURLConnection httpcon = null;
        BufferedReader reader = null;
        try {
            URL url = new URL(PreferenceManager.getDefaultSharedPreferences(c).getString("update_server", "https://brightdesk.example") + "/android-updates/?email=" + URLEncoder.encode(email, "UTF-8"));
            httpcon = (HttpURLConnection) url.openConnection();
            httpcon.setRequestMethod("POST");
            httpcon.setReadTimeout(30000);
            httpcon.setConnectTimeout(30000);
            // No body is ever written, so the POST goes out empty when getResponseCode opens the
            // connection.
            httpcon.setDoOutput(true);

            int resCode = httpcon.getResponseCode();
            if (resCode == HttpURLConnection.HTTP_OK) {
                reader = new BufferedReader(new InputStreamReader(httpcon.getInputStream()));
                String line = null;
                StringBuilder builder = new StringBuilder();
                while ((line = reader.readLine()) != null) {
                    builder.append(line + "\n");
                }
                response = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path; closing or disconnecting can throw, and such errors are dropped
            // so they never replace the result.
            try {
                if (reader != null) {
                    reader.close();
                }
                if (httpcon != null) {
                    httpcon.disconnect();
                }
            } catch (Exception ex) {
            }
        }
        return response;
    }

    /**
     * onStart, onRestart and onLowMemory only log before deferring to the platform.
     */
    @Override
    protected void onStart() {
        Log.d(D_TAG, "main: onStart.");
        super.onStart();
    }

    @Override
    protected void onRestart() {
        Log.d(D_TAG, "main: onRestart.");
        super.onRestart();
    }

    @Override
    public void onLowMemory() {
        Log.d(D_TAG, "main: onLowMemory.");
        super.onLowMemory();
    }

    /**
     * Applies the same state changes as proceedCheck but without any dialog: START toggles the
     * plan between started and stopped, a started plan in force mode for its active or inactive
     * pair is copied at once, and any other plan is removed without confirmation. Each branch
     * writes through m_adapterPage, asks ServiceMain to update, and MyAccessibilityService is
     * started at the end.
     */
    private void stopPlans(final Intent data, CHECK_CODE checkCode) {
        String newPlan = "-1";

        if (checkCode == CHECK_CODE.START) {
            if (data.getStringExtra("status").equals("start")) {
                data.putExtra("status", "stop");
                data.putExtra("startFrom", "0:0:0:0:0");
                data.putExtra("time_used", "0");
                data.putExtra("launched", "0");
            } else {
                data.putExtra("status", "start");

                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minutes = calendar.get(Calendar.MINUTE);

                if (data.getStringExtra("quickFocus").equals("true")) {
                    String quickTime = data.getStringExtra("quickFocusTime");
                    data.putExtra("startFrom", year + ":" + month + ":" + day + ":" + hour + ":" + minutes);
                    Log.d(D_TAG, "Quicktime is " + quickTime);
                    if (Long.parseLong(quickTime) != 0) {
                        calendar.setTimeInMillis(calendar.getTimeInMillis() + Long.parseLong(quickTime) * 1000 * 60);
                        if (!data.getStringExtra("endOn").equals("-1")) {
                            newPlan = calendar.get(Calendar.YEAR) + ":" + calendar.get(Calendar.MONTH) + ":" + calendar.get(Calendar.DAY_OF_MONTH) + ":"
                                    + calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE);
                            data.putExtra("endOn", newPlan);
                            Log.d(D_TAG, newPlan);
                        }
                    }
                } else {
                    data.putExtra("startFrom", "0:0:0:0:0");
                }
            }
            m_adapterPage.addGroup(data);
            Intent intent = new Intent(this, ServiceMain.class);
            intent.putExtra("action_code", "update");
            startService(intent);

        } else if ((data.getStringExtra("active").equals("true") && data.getStringExtra("status").equals("start") && data.getStringExtra("forceMode") != null && Boolean.parseBoolean(data.getStringExtra("forceMode"))) ||
                ((!data.getStringExtra("active").equals("true") && data.getStringExtra("status").equals("start") && data.getStringExtra("inactive_forceMode") != null && Boolean.parseBoolean(data.getStringExtra("inactive_forceMode"))))) {
            data.removeExtra("uuid");
            data.removeExtra("status");
            data.putExtra("uuid", java.util.UUID.randomUUID().toString());
            data.putExtra("status", "copied");
            m_adapterPage.addGroup(data);
            m_adapterPage.update();

            Intent intent = new Intent(getApplicationContext(), ServiceMain.class);
            intent.putExtra("action_code", "update");
            startService(intent);

        } else {
            m_adapterPage.removeGroup(data);
            Intent intent = new Intent(getApplicationContext(), ServiceMain.class);
            intent.putExtra("action_code", "update");
            startService(intent);
        }
        Intent accessIntent = new Intent(this, MyAccessibilityService.class);
        startService(accessIntent);
    }

    /**
     * Applies the action once any password check has passed. With START the status flips: a
     * started plan becomes stop, any other status becomes start. Otherwise a started plan in force
     * mode for its pair may only be copied, and any other plan can be removed or copied.
     * MyAccessibilityService is started at the end of every call, before any dialog answer
     * arrives.
     */
    private void proceedCheck(final Intent data, CHECK_CODE checkCode) {
        String newPlan = "-1";

        if (checkCode == CHECK_CODE.START) {
            // Stopping zeroes time_used and launched and writes the placeholder 0:0:0:0:0 as
            // startFrom.
            if (data.getStringExtra("status").equals("start")) {
                data.putExtra("status", "stop");
                data.putExtra("startFrom", "0:0:0:0:0");
                data.putExtra("time_used", "0");
                data.putExtra("launched", "0");
            } else {
                // startFrom is year:month:day:hour:minute from Calendar, with a zero-based month
                // and no padding, so 14:05 in the third month gives <year>:2:<day>:14:5. Only
                // quick-focus plans get a real start time; others get the placeholder.
                data.putExtra("status", "start");

                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minutes = calendar.get(Calendar.MINUTE);

                // quickFocus, quickFocusTime and endOn must be present here: a missing one throws
                // NullPointerException, and a non-numeric quickFocusTime throws
                // NumberFormatException.
                if (data.getStringExtra("quickFocus").equals("true")) {
                    String quickTime = data.getStringExtra("quickFocusTime");
                    data.putExtra("startFrom", year + ":" + month + ":" + day + ":" + hour + ":" + minutes);
                    Log.d(D_TAG, "Quicktime is " + quickTime);
                    if (Long.parseLong(quickTime) != 0) {
                        // quickFocusTime counts minutes, and parsing it as long keeps the product
                        // in long, so 90 adds 90*1000*60 = 5,400,000 ms to now. The new end
                        // replaces endOn only when endOn is not -1, and a quickFocusTime of 0
                        // leaves endOn untouched.
                        calendar.setTimeInMillis(calendar.getTimeInMillis() + Long.parseLong(quickTime) * 1000 * 60);
                        if (!data.getStringExtra("endOn").equals("-1")) {
                            newPlan = calendar.get(Calendar.YEAR) + ":" + calendar.get(Calendar.MONTH) + ":" + calendar.get(Calendar.DAY_OF_MONTH) + ":"
                                    + calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE);
                            data.putExtra("endOn", newPlan);
                            Log.d(D_TAG, newPlan);
                        }
                    }
                } else {
                    data.putExtra("startFrom", "0:0:0:0:0");
                }
            }
            // The edited Intent goes to addGroup first, then ServiceMain is told to update so it
            // reads the new status.
            m_adapterPage.addGroup(data);
            Intent intent = new Intent(this, ServiceMain.class);
            intent.putExtra("action_code", "update");
            startService(intent);

        } else if ((data.getStringExtra("active").equals("true") && data.getStringExtra("status").equals("start") && data.getStringExtra("forceMode") != null && Boolean.parseBoolean(data.getStringExtra("forceMode"))) ||
                ((!data.getStringExtra("active").equals("true") && data.getStringExtra("status").equals("start") && data.getStringExtra("inactive_forceMode") != null && Boolean.parseBoolean(data.getStringExtra("inactive_forceMode"))))) {
            // A started force-mode plan may only be copied: the list holds a single Copy entry.
            // Choosing it (index 0) gives the plan a fresh random UUID and status copied before
            // addGroup. Closing the dialog without a choice leaves the plan unchanged.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Copy this plan?");

            ArrayList<String> options = new ArrayList<>();
            options.add("Copy");
            builder.setSingleChoiceItems(new ArrayAdapter<String>(MainActivity.this, android.R.layout.simple_list_item_1, options), 0, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (which == 0) {
                        // The same Intent object is changed in place, so after this the caller's
                        // data describes the copy, not the original plan.
                        data.removeExtra("uuid");
                        data.removeExtra("status");
                        data.putExtra("uuid", java.util.UUID.randomUUID().toString());
                        data.putExtra("status", "copied");
                        m_adapterPage.addGroup(data);
                        m_adapterPage.update();

                        Intent intent = new Intent(getApplicationContext(), ServiceMain.class);
                        intent.putExtra("action_code", "update");
                        startService(intent);
                    }
                }
            });
            builder.show();

        } else {
            // Otherwise both removal and copying are offered: Remove (index 0) asks for a second
            // confirmation, and Copy (index 1) works like the force-mode copy above.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("What would you like to do?");

            ArrayList<String> options = new ArrayList<>();
            options.add("Remove");
            options.add("Copy");
            builder.setSingleChoiceItems(new ArrayAdapter<String>(MainActivity.this, android.R.layout.simple_list_item_1, options), 0, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (which == 0) {
                        // The confirmation cannot be cancelled by back or outside taps, and its OK
                        // listener is replaced in onShow, once the button exists. So the plan is
                        // removed only on OK, after which the dialog is closed explicitly; Cancel
                        // keeps its default dismissal.
                        final AlertDialog alert = new AlertDialog.Builder(MainActivity.this).setPositiveButton(android.R.string.ok, null).setNegativeButton(android.R.string.cancel, null).create();
                        alert.setCancelable(false);
                        alert.setTitle("Removing plan " + data.getStringExtra("name"));
                        alert.setMessage("Are you sure?");
                        alert.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog) {
                                Button button = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                                button.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        m_adapterPage.removeGroup(data);
                                        Intent intent = new Intent(getApplicationContext(), ServiceMain.class);
                                        intent.putExtra("action_code", "update");
                                        startService(intent);
                                        alert.dismiss();
                                    }
                                });
                            }
                        });
                        alert.show();
                    } else if (which == 1) {
                        data.removeExtra("uuid");
                        data.removeExtra("status");
                        data.putExtra("uuid", java.util.UUID.randomUUID().toString());
                        data.putExtra("status", "copied");
                        m_adapterPage.addGroup(data);
                        m_adapterPage.update();

                        Intent intent = new Intent(getApplicationContext(), ServiceMain.class);
                        intent.putExtra("action_code", "update");
                        startService(intent);
                    }
                }
            });
            builder.show();
        }
        Intent accessIntent = new Intent(this, MyAccessibilityService.class);
        startService(accessIntent);
    }

    /**
     * Passes the fragment and its page position straight to the adapter.
     */
    public void setFragment(FragmentPageMain fragment, int position) {
        m_adapterPage.setFragment(fragment, position);
    }

    /**
     * Implements MainListener and is also called by onActivityResult. The active extra picks the
     * password pair: password/passwordLength when active is true,
     * inactive_password/inactive_passwordLength otherwise. No password is asked when status is
     * stop, ended or copied, or when the applying password is empty and its length is "0";
     * proceedCheck then runs directly. Otherwise START leads to the password dialog, and any other
     * code first offers password entry or a copy.
     */
    @Override
    public void checkPassword(final Intent data, final CHECK_CODE checkCode) {
        if (data.getStringExtra("active").equals("true")) {
            Log.d(D_TAG, "Active");
            // An empty password with a length other than "0" means a random challenge of that many
            // characters, built in showPasswordDialog.
            if (data.getStringExtra("status").equals("stop") || data.getStringExtra("status").equals("ended") || data.getStringExtra("status").equals("copied") ||
                    (data.getStringExtra("password").isEmpty() && data.getStringExtra("passwordLength").equals("0"))) {
                proceedCheck(data, checkCode);
                return;
            }
        } else {
            Log.d(D_TAG, "InActive");
            Log.d(D_TAG, data.getStringExtra("inactive_passwordLength"));
            Log.d(D_TAG, data.getStringExtra("inactive_password"));
            if (data.getStringExtra("status").equals("stop") || data.getStringExtra("status").equals("ended") || data.getStringExtra("status").equals("copied") ||
                    (data.getStringExtra("inactive_password").isEmpty() && data.getStringExtra("inactive_passwordLength").equals("0"))) {
                Log.d(D_TAG, "Status is " + data.getStringExtra("status") + " and checkCode is " + checkCode);
                proceedCheck(data, checkCode);
                return;
            }
        }


        //Already started.
        if (checkCode == CHECK_CODE.START) {
            showPasswordDialog(data, checkCode);
        } else {
            showPasswordOrCopyDialog(data, checkCode);
        }
    }

    /**
     * For a protected plan when the action is not START: index 0 opens the password dialog with
     * the same check code, and index 1 makes a copy with a new UUID and status copied without
     * asking for the password.
     */
    private void showPasswordOrCopyDialog(final Intent data, final CHECK_CODE checkCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("What would you like to do?");

        ArrayList<String> options = new ArrayList<>();
        options.add("Enter Password");
        options.add("Copy");
        builder.setSingleChoiceItems(new ArrayAdapter<String>(MainActivity.this, android.R.layout.simple_list_item_1, options), 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (which == 0) {
                    showPasswordDialog(data, checkCode);
                } else if (which == 1) {
                    data.removeExtra("uuid");
                    data.removeExtra("status");
                    data.putExtra("uuid", java.util.UUID.randomUUID().toString());
                    data.putExtra("status", "copied");
                    m_adapterPage.addGroup(data);
                    m_adapterPage.update();
                    Intent intent = new Intent(getApplicationContext(), ServiceMain.class);
                    intent.putExtra("action_code", "update");
                    startService(intent);
                }
            }
        });
        builder.show();
    }

    /**
     * Builds a non-cancellable prompt whose expected answer is either the stored password or, when
     * that extra is empty, a random string of passwordLength characters shown in the message. In
     * the random case long-click is turned off on the input, so the text-selection menu is not
     * offered. proceedCheck runs only after an exact, case-sensitive match.
     */
    private void showPasswordDialog(final Intent data, final CHECK_CODE checkCode) {
        final AlertDialog alert = new AlertDialog.Builder(this)
                .setPositiveButton(android.R.string.ok, null).setNegativeButton(android.R.string.cancel, null).create();
        final EditText input = new EditText(MainActivity.this.getApplicationContext());
        input.setTextColor(Color.BLACK);
        input.setPadding(70, 10, 70, 27);
        alert.setCancelable(false);

        alert.setMessage("Enter custom password:");
        String tempPass = "";
        final String finalTempPass;

        if (data.getStringExtra("active").equals("true")) {
            alert.setTitle("Active Protection");
            if (!data.getStringExtra("password").isEmpty()) {
                tempPass = data.getStringExtra("password");
            } else {
                Random random = new Random();
                String temp = "qwertyuopasdfghjkzxcvbnmQWERTYUOPASDFGHJKZXCVBNM1234567890!()+_-=@#$%&*";
                // nextInt(71) yields indices 0 to 70, exactly the 71 characters of the alphabet
                // string. passwordLength must parse as an int: "" throws NumberFormatException,
                // and 0 gives an empty challenge that an empty input matches.
                for (int i = 0; i < Integer.parseInt(data.getStringExtra("passwordLength")); i++) {
                    tempPass += temp.charAt(random.nextInt(71));
                }
                alert.setMessage("Enter below characters:\n" + tempPass + "\n");
                input.setLongClickable(false);
            }
        } else {
            alert.setTitle("Inactive Protection");
            if (!data.getStringExtra("inactive_password").isEmpty()) {
                tempPass = data.getStringExtra("inactive_password");
            } else {
                Random random = new Random();
                String temp = "qwertyuopasdfghjkzxcvbnmQWERTYUOPASDFGHJKZXCVBNM1234567890!()+_-=@#$%&*";
                for (int i = 0; i < Integer.parseInt(data.getStringExtra("inactive_passwordLength")); i++) {
                    tempPass += temp.charAt(random.nextInt(71));
                }
                alert.setMessage("Enter below characters:\n" + tempPass + "\n");
                input.setLongClickable(false);
            }
        }

        // Copied into a final local because the anonymous listener below can only capture
        // effectively final variables.
        finalTempPass = tempPass;
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                // The positive button's listener is replaced after the dialog is shown. The
                // builder's own handler would close the dialog on any answer, but this one keeps
                // it open after a mismatch.
                Button button = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    // Holds the latest retry challenge for this dialog; while it is empty,
                    // finalTempPass is the expected answer.
                    private String d_password = "";

                    @Override
                    public void onClick(View view) {
                        // With a random challenge, a wrong entry draws a new string into
                        // d_password, and from then on only that newest string is accepted; the
                        // first challenge no longer matches.
                        if (String.valueOf(input.getText()).equals(d_password.isEmpty() ? finalTempPass : d_password)) {
                            proceedCheck(data, checkCode);
                            alert.dismiss();
                        } else {
                            d_password = "";

                            // A fresh random challenge is drawn after a failure only when the
                            // stored password extra of the pair that applies (active or inactive_)
                            // is empty. With a fixed password, d_password stays empty and the same
                            // password is expected again.
                            String pair = data.getStringExtra("active").equals("true") ? "" : "inactive_";
                            if (data.getStringExtra(pair + "password").isEmpty()) {
                                Random random = new Random();
                                String temp = "qwertyuopasdfghjkzxcvbnmQWERTYUOPASDFGHJKZXCVBNM1234567890!()+_-=@#$%&*";
                                for (int i = 0; i < Integer.parseInt(data.getStringExtra(pair + "passwordLength")); i++) {
                                    d_password += temp.charAt(random.nextInt(71));
                                }
                            }

                            // With a fixed password d_password stays empty, so the retry message
                            // shows no characters and the password is not revealed.
                            alert.setMessage("Try again:\n" + d_password + "\n");
                        }
                    }
                });
            }
        });
        alert.setView(input);
        alert.show();
    }

    /**
     * The activity started for a result here is OptionsActivity, with request code 1; requestCode
     * and resultCode play no part. The skip flag is set first so the onResume that follows does
     * not repeat the permission check, and a null data ends here. result_code edit reopens
     * OptionsActivity with the same data; start goes through checkPassword and returns; any other
     * result_code falls through to the service update; data without result_code is a saved plan
     * added to the adapter.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(D_TAG, "main: result");
        m_skipNextResume = true;
        if (data == null) {
            return;
        }

        if (data.hasExtra("result_code")) {
            if (data.getStringExtra("result_code").equals("edit")) {
                Intent intent = new Intent(this, OptionsActivity.class);
                intent.putExtra("data", data);
                startActivityForResult(intent, 1);
            } else if (data.getStringExtra("result_code").equals("start")) {
                checkPassword(data, CHECK_CODE.START);
                return;
            }
        } else {
            m_adapterPage.addGroup(data);
            m_adapterPage.update(1);
        }

        // After an edit or a newly added plan, ServiceMain is asked to reload, and
        // MyAccessibilityService is started if it is enabled but not listed as running.
        Intent intent = new Intent(this, ServiceMain.class);
        intent.putExtra("action_code", "update");
        startService(intent);

        if (isAccessibilitySettingsOn(this)) {
            if (!isServiceRunning(MyAccessibilityService.class)) {
                startService(new Intent(this, MyAccessibilityService.class));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * The website, download, changelog and share items open an external activity and then fall
     * through to the superclass result, while settings, clear-all and reset return true directly.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_visitwebsite) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://brightdesk.example"));
            startActivity(browserIntent);
        } else if (id == R.id.action_downloadupdate) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://brightdesk.example/android/"));
            startActivity(browserIntent);
        } else if (id == R.id.action_viewchangelog) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://brightdesk.example/android/changelog/"));
            startActivity(browserIntent);
        } else if (id == R.id.action_sharewebsite) {
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "BrightDesk");
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Hey, check out this great app BrightDesk: " + "https://brightdesk.example");
            startActivity(Intent.createChooser(sharingIntent, "Share via"));
        } else if (id == R.id.action_settings) {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
            return true;
        } else if (id == R.id.action_removeAll) {
            // An empty current page does nothing. Otherwise every status in Table_groups is
            // scanned, across all rows and not only the current page, and a single row with status
            // start blocks clearing with a warning; the cursor is closed on both exits.
            if (m_adapterPage.getCountAtPage(m_pager.getCurrentItem()) == 0) {
                return true;
            }

            SQLiteDatabase database = DBHelper.getInstance(MainActivity.this).getReadableDatabase();
            Cursor cursor = database.rawQuery("SELECT status FROM Table_groups", null);

            //If plan active can't remove.
            boolean moveToFirst = cursor.moveToFirst();
            if (moveToFirst) {
                do {
                    String value = cursor.getString(0);
                    if (value.equals("start")) {
                        final AlertDialog alert = new AlertDialog.Builder(this).create();
                        alert.setTitle("Warning");
                        alert.setMessage("Can't clear items while any plan is enabled!");
                        alert.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                alert.dismiss();
                            }
                        });
                        alert.show();
                        cursor.close();
                        return true;
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();

            final AlertDialog alert = new AlertDialog.Builder(this).setNegativeButton(android.R.string.cancel, null).create();
            alert.setCancelable(false);
            // Page 0 is titled plans and any other page history. clearData gets the page that is
            // current when Yes is pressed, not when the dialog opened.
            alert.setTitle("Clear all " + (m_pager.getCurrentItem() == 0 ? "plans?" : "history?"));
            alert.setMessage("Are you sure?");
            final Context context = this;
            alert.setButton(DialogInterface.BUTTON_NEUTRAL, "Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    m_adapterPage.clearData(m_pager.getCurrentItem());
                    Intent initIntent = new Intent(context, ServiceMain.class);
                    initIntent.putExtra("action_code", "update");
                    startService(initIntent);
                    alert.dismiss();
                }
            });
            alert.show();
            return true;
        } else if (id == R.id.action_resetAll) {
            // On Yes, flag in ixveria_pref is committed as false before the running plans are
            // stopped; No does nothing.
            EmergencyStopDialog emergencyStopDialog = new EmergencyStopDialog();
            emergencyStopDialog.setDialogListener(new DialogListener() {
                @Override
                public void onYes() {
                    SharedPreferences pref = getSharedPreferences("ixveria_pref", MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putBoolean("flag", false);
                    editor.commit();
                    // Each running plan in PlanIntent.m_datas goes straight to proceedCheck with
                    // START, which stops it, without checkPassword.
                    for (Intent intent : PlanIntent.m_datas) {
                        if (intent.getStringExtra("status").equals("start"))
                            proceedCheck(intent, MainListener.CHECK_CODE.START);
                    }
                    Toast.makeText(MainActivity.this, "Reset Successfully", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onNo() {

                }
            });

            emergencyStopDialog.show(getSupportFragmentManager(), "emergencyStopDialog");
            return true;
        } else if (id == R.id.action_about) {
            try {
                // Version name and code come from this app's own PackageInfo; a lookup failure is
                // only printed and no dialog appears.
                PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);

                final AlertDialog alert = new AlertDialog.Builder(this).create();
                alert.setCancelable(false);
                alert.setTitle("About BrightDesk");
                alert.setMessage("Version: " + pinfo.versionName
                        + "\n\nVersion Code: " + pinfo.versionCode
                        + "\n\n" + "www.brightdesk.example");

                alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alert.dismiss();
                    }
                });
                alert.show();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens OptionsActivity on a blank plan: status, active, both password and forceMode pairs,
     * startFrom and endOn get defaults, so the plan starts stopped and inactive with empty uuid,
     * name and passwords. lastDay is today's day of year (1 to 366). The result comes back to
     * onActivityResult with request code 1.
     */
    public void onAppendGroupClicked(View view) {
        Intent intent = new Intent(this, OptionsActivity.class);
        Intent data = new Intent();

        data.putExtra("uuid", "");
        data.putExtra("status", "stop");
        data.putExtra("apps", new ArrayList<>());
        data.putExtra("websites", new ArrayList<>());
        data.putExtra("days", new ArrayList<>());
        data.putExtra("times", new ArrayList<>());
        data.putExtra("type", "block");
        data.putExtra("usagesType", "true");
        data.putExtra("timeAllowed", "0");
        data.putExtra("lastDay", String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_YEAR)));
        data.putExtra("time_used", "0");
        data.putExtra("launched", "0");
        data.putExtra("break_used", "0");
        data.putExtra("name", "");
        data.putExtra("password", "");
        data.putExtra("passwordLength", "");
        data.putExtra("forceMode","");
        data.putExtra("inactive_password", "");
        data.putExtra("inactive_passwordLength", "");
        data.putExtra("inactive_forceMode","");
        data.putExtra("active", "false");
        data.putExtra("startFrom", "");
        data.putExtra("endOn", "");
        intent.putExtra("data", data);

        startActivityForResult(intent, 1);
    }

    public void onOpenExclusions(View view) {
        Intent intent = new Intent(this, ExclusionsActivity.class);
        startActivity(intent);
    }

    /**
     * Unregisters the receiver added in onCreate so LocalBroadcastManager no longer holds the
     * destroyed activity; nulling the field makes a repeated call do nothing.
     */
    @Override
    protected void onDestroy() {
        Log.d(D_TAG, "main: on destroy.");
        if (m_receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(m_receiver);
            m_receiver = null;
        }
        super.onDestroy();
    }

    /**
     * Skipped once after a fresh onCreate, after onActivityResult, and after the first show of the
     * usage-access prompt; the flag is cleared at the end either way, so the next resume checks.
     * Without usage access the prompt replaces the pager. With it, the progress bar shows while
     * ServiceMain is listed as running, until the SERVICE_UPDATE receiver swaps in the pager;
     * startService is sent in both cases.
     */
    @Override
    protected void onResume() {
        Log.d(D_TAG, "main: on resume.");
        super.onResume();
        if (!m_skipNextResume) {
            boolean gotPermission = checkPermission();
            if (!gotPermission) {
                m_pager.setVisibility(View.INVISIBLE);
                m_progressBar.setVisibility(View.INVISIBLE);
                m_permissionText.setVisibility(View.VISIBLE);
                m_permissionButton.setVisibility(View.VISIBLE);
            } else {
                // Check if service is running.
                if (isServiceRunning(ServiceMain.class)) {
                    m_pager.setVisibility(View.INVISIBLE);
                    m_progressBar.setVisibility(View.VISIBLE);
                } else {
                    m_pager.setVisibility(View.VISIBLE);
                    m_progressBar.setVisibility(View.INVISIBLE);
                }
                m_permissionText.setVisibility(View.INVISIBLE);
                m_permissionButton.setVisibility(View.INVISIBLE);
                startService(new Intent(this, ServiceMain.class));
            }
        }
        m_skipNextResume = false;
    }

    /**
     * True only when ACCESSIBILITY_ENABLED equals 1 and ENABLED_ACCESSIBILITY_SERVICES lists this
     * app's service as package/canonical class name. The list is colon-separated and each entry is
     * compared case-insensitively, so a/x.A:pkg/pkg.Svc matches when service is pkg/pkg.Svc. A
     * missing ACCESSIBILITY_ENABLED leaves the value 0, and a null list gives false.
     */
    private boolean isAccessibilitySettingsOn(Context mContext) {
        int accessibilityEnabled = 0;
        final String service = getPackageName() + "/" + MyAccessibilityService.class.getCanonicalName();
        try {
            accessibilityEnabled = Settings.Secure.getInt(
                    mContext.getApplicationContext().getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
            Log.v("accessibility", "accessibilityEnabled = " + accessibilityEnabled);
        } catch (Settings.SettingNotFoundException e) {
            Log.e("accessibility", "Error finding setting, default accessibility to not found: "
                    + e.getMessage());
        }
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

        if (accessibilityEnabled == 1) {
            Log.v("accessibility", "***ACCESSIBILITY IS ENABLED*** -----------------");
            String settingValue = Settings.Secure.getString(
                    mContext.getApplicationContext().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext()) {
                    String accessibilityService = mStringColonSplitter.next();

                    Log.v("accessibility", "-------------- > accessibilityService :: " + accessibilityService + " " + service);
                    if (accessibilityService.equalsIgnoreCase(service)) {
                        Log.v("accessibility", "We've found the correct setting - accessibility is switched on!");
                        return true;
                    }
                }
            }
        } else {
            Log.v("accessibility", "***ACCESSIBILITY IS DISABLED***");
        }

        return false;
    }

    /**
     * Despite its name, shows the App Feedback notice until OK is pressed. OK stores
     * app_feedback_dialog as true, while Cancel ends the whole process with System.exit(0) without
     * storing anything, so the notice returns on the next start.
     */
    private void showAccessibilityPermissionDialog() {
        if (!getAppFeedback()) {
            new AlertDialog.Builder(this).setTitle("App Feedback").setMessage(getString(R.string.app_feedback_text))
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setAppFeedback(true);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            System.exit(0);
                        }
                    })
                    .show();
        }
    }

    /**
     * Offers the system-manager activity named in the intent, and only when it resolves on this
     * device; where it does not, skipProtectedAppsMessage is stored as true and the lookup is
     * never repeated. The Do not show again box saves its state with apply on each change,
     * whichever button later closes the dialog.
     */
    private void ifHuaweiAlert() {
        final SharedPreferences prefs = getSharedPreferences("ProtectedApps", MODE_PRIVATE);

        final String saveIfSkip = "skipProtectedAppsMessage";
        boolean skipMessage = prefs.getBoolean(saveIfSkip, false);
        if (!skipMessage) {
            final SharedPreferences.Editor editor = prefs.edit();

            Intent intent = new Intent();
            intent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity");
            if (isCallable(intent)) {
                final AppCompatCheckBox dontShowAgain = new AppCompatCheckBox(this);
                dontShowAgain.setText("Do not show again");
                dontShowAgain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        editor.putBoolean(saveIfSkip, isChecked);
                        editor.apply();
                    }
                });

                new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("Huawei Protected Apps")
                        .setMessage(String.format("%s requires to be enabled in 'Protected Apps' to function properly.%n", getString(R.string.app_name)))
                        .setView(dontShowAgain)
                        .setPositiveButton("Protected Apps", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                huaweiProtectedApps();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null).show();
            } else {
                editor.putBoolean(saveIfSkip, true);
                editor.apply();
            }
        }
    }

    /**
     * True when at least one activity matches the intent under MATCH_DEFAULT_ONLY, the same
     * matching startActivity uses.
     */
    private boolean isCallable(Intent intent) {
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent,PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * Launches the activity through the am shell command, passing this user's serial number to
     * --user. If the serial cannot be read, the command ends with an empty --user value. An
     * IOException from exec is ignored, so a failed launch gives no feedback.
     */
    private void huaweiProtectedApps() {
        try {
            String cmd = "am start -n com.huawei.systemmanager/.optimize.process.ProtectActivity --user " + getUserSerial();
            Runtime.getRuntime().exec(cmd);
        } catch (IOException ignored) {
        }
    }

    /**
     * Calls Process.myUserHandle and UserManager.getSerialNumberForUser through reflection and
     * returns the serial as decimal text. It returns an empty string when the user service is
     * absent, the value is null, or any reflective step throws one of the caught exceptions.
     * invoke on the static myUserHandle ignores its receiver argument.
     */
    private String getUserSerial() {
        Object userManager = getSystemService(Context.USER_SERVICE);
        if (null == userManager) return "";

        try {
            Method myUserHandleMethod = android.os.Process.class.getMethod("myUserHandle", new Class<?>[0]);
            Object myUserHandle = myUserHandleMethod.invoke(android.os.Process.class);
            Method getSerialNumberForUser = userManager.getClass().getMethod("getSerialNumberForUser", myUserHandle.getClass());
            // getSerialNumberForUser returns a primitive long, which invoke boxes as Long before
            // the cast.
            Long userSerial = (Long) getSerialNumberForUser.invoke(userManager, myUserHandle);
            if (userSerial != null) {
                return String.valueOf(userSerial);
            } else {
                return "";
            }
        } catch (NoSuchMethodException | IllegalArgumentException
                | InvocationTargetException | IllegalAccessException ignored) {
        }
        return "";
    }
}
