/*
 * Runs a background Android service whose worker thread checks about once a second which app was
 * used most recently, counts per-package time and launches, and enforces the plans stored in
 * Table_groups. The worker loads every Table_groups row into the static mPlans list and resolves
 * the foreground package into currentProcess. It adds the tick to m_procMap, and processPlans then
 * updates each plan's counters and sends block-event broadcasts or shows toasts. syncWithDatabase
 * merges m_procMap into Table_main and writes the plans back, roughly once a minute and whenever a
 * plan changes state. The first onStartCommand starts the worker; later calls flip needUpdate so
 * the worker leaves its inner loop, syncs and reloads the plans, and onDestroy interrupts it.
 */
package com.ixveria.android.Utils;

import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.display.DisplayManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Lifecycle callbacks run on the main thread, while all polling, counting and database work runs
 * on the single worker built in myTask. The static fields stay in place across service instances
 * within one process.
 */
public class ServiceMain extends Service {
    final String D_TAG = "My app";

    /**
     * Non-null while a worker exists; onStartCommand uses this to choose between starting a worker
     * and signalling the running one. Both onDestroy and the worker's interrupt handler set it
     * back to null.
     */
    private static Thread m_thread = null;
    /**
     * Ticks processed by the worker since the last periodic sync or plan reload. Ticks skipped
     * while the screen is off are not counted, so the sync interval is measured in screen-on
     * seconds.
     */
    private int m_timer = 0;
    /**
     * The periodic sync fires once m_timer exceeds this value, so after a sync the next one comes
     * 61 ticks later, about once a minute at one tick per second.
     */
    private final int FLASH_PERIOD = 60;

    /**
     * Each plan is an Intent used as a key-value record whose extras mirror one Table_groups row.
     * The apps, websites, days and times extras are string lists; every other column is a string
     * extra. The worker replaces the whole list on each reload.
     */
    public static ArrayList<Intent> mPlans = new ArrayList<>();
    /**
     * Packages that are never recorded in m_procMap; while one of them is in front,
     * previousProcessName becomes "none", so the next recorded app counts a new launch.
     */
    private final Set<String> PROHIBITED_PROC = new HashSet<>(Arrays.asList(
            "com.android.systemui.recentsactivity",
            "com.sec.android.app.launcher"
    ));
    /**
     * These are compared with application labels, not package names; a most-recent app whose label
     * matches one of them leaves currentProcess unchanged for that tick.
     */
    private final Set<String> SYSTEM_PROC =
            new HashSet<>(Arrays.asList("Context Service", "System UI"));

    /**
     * Starts as "_", which the recording step treats as nothing resolved yet. The periodic sync
     * sets it to "", which makes that tick skip processPlans.
     */
    public static String currentProcess = "_";
    /**
     * The "ixveria_pref" file, opened in onCreate; the worker writes website_count_time as 0 here
     * each time a plan's time counter is reset.
     */
    private SharedPreferences sharedPreferences;

    /**
     * On a time tick at minute 0 (the top of the hour), every entry in ixveria_pref2 is wiped.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String str = intent.getAction();

            // compareTo returning 0 means the action strings are equal. A time tick arrives once a
            // minute, so the minute-0 test below matches once per hour.
            if (intent.getAction().compareTo(Intent.ACTION_TIME_TICK) == 0) {
                Calendar rightNow = Calendar.getInstance();
                int m_minute = rightNow.get(Calendar.MINUTE);

                if (m_minute == 0 || m_minute == 0) {
                    SharedPreferences preferences =
                            getSharedPreferences("ixveria_pref2", Service.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();

                    // commit writes synchronously, so the cleared file is on disk before onReceive
                    // returns.
                    editor.clear();
                    editor.commit();
                }
            } else if (str.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
            }
        }
    };

    /**
     * Flips the flag and returns its new value. The worker calls this twice per tick, which leaves
     * the flag unchanged unless something else flipped it in between. Example: the flag is false,
     * and onStartCommand flips it to true. The worker's next two calls then return false and true,
     * so its loop condition fails and it goes on to sync and reload. Two outside flips between
     * ticks cancel each other out.
     */
    public synchronized boolean needUpdate() {
        isNeedUpdate = !isNeedUpdate;
        return isNeedUpdate;
    }

    /**
     * Only needUpdate should change this, because the worker reads the difference between its own
     * two flips to detect a request from onStartCommand.
     */
    public boolean isNeedUpdate = false;

    /**
     * Per-package usage since the last sync, keyed by package name: duration counts ticks in
     * front, and launches counts switches into the package. syncWithDatabase adds these deltas to
     * the stored totals and then clears the map, so the same tick is never added twice.
     */
    Map<String, ProcessRecordedData> m_procMap = new HashMap<>();//о запущенных процессах

    @Override
    public void onCreate() {
        Log.d(D_TAG, "Service: on create.");
        super.onCreate();

        // Opened before any worker starts, because processPlans writes website_count_time through
        // this field.
        sharedPreferences = getApplicationContext().getSharedPreferences(
                "ixveria_pref",
                Service.MODE_PRIVATE
        );

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // Only ACTION_TIME_TICK is registered here, and the system sends it once a minute, which
        // is what drives the hourly wipe in the receiver. onDestroy unregisters the same receiver
        // object.
        registerReceiver(receiver, new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    @Override
    public void onDestroy() {
        // Interrupting makes the worker's next sleep throw InterruptedException; the worker then
        // clears m_thread, calls stopSelf and returns instead of touching the database again.
        if (m_thread != null) {
            m_thread.interrupt();
        }
        m_thread = null;
        // This pairs with the registerReceiver call in onCreate; unregistering a receiver that was
        // never registered throws.
        unregisterReceiver(receiver);
        Log.d(D_TAG, "Service: on destroy.");
        // Announces the stop to in-process receivers under the action IxveRiaRestart.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("IxveRiaRestart"));
        super.onDestroy();
    }

    /**
     * Written on the main thread by onStartCommand and read on the worker thread by
     * syncWithDatabase; volatile makes the write visible to the worker without locking.
     */
    private volatile boolean m_isUpdateOnly = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(D_TAG, "Service: on start.");

        // While a worker is running, a start request does not start a second thread. An
        // "action_code" extra turns on update-only mode, so the next forced sync keeps the stored
        // Table_groups rows. The needUpdate flip makes the worker sync and reload at its next
        // tick.
        if (m_thread != null) {
            if (intent.hasExtra("action_code")) {
                m_isUpdateOnly = true;
            }
            needUpdate();
        } else {
            Log.d(D_TAG, "Service: on load new task.");
            myTask();
        }
        // START_STICKY asks the system to re-create the service after it is killed; m_thread is
        // static, so in a new process it is null and a new worker starts.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(D_TAG, "Service: on bind.");
        // A plain Binder carries no methods of this service, so a bound client gets only the
        // connection.
        return new Binder();
    }

    @Override
    public void onRebind(Intent intent) {
        Log.d(D_TAG, "Service: on rebind.");
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(D_TAG, "Service: on unbind.");
        return super.onUnbind(intent);
    }

    //////////////////////////////////////////////////////////

    synchronized public void showToast(String text) {
        // The worker thread has no Looper, so the toast is posted to the main looper. A null text
        // is dropped without posting anything.
        if (text != null) {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(
                            getApplicationContext(),
                            text,
                            Toast.LENGTH_SHORT
                    ).show();
                }
            });
        }
    }

    /**
     * Recomputes each plan's "active" extra for the current weekday and minute. Returns true when
     * at least one plan switched between active and inactive, which processPlans uses to trigger a
     * forced sync.
     */
    private boolean updatePlan() {
        Calendar rightNow = Calendar.getInstance();
        String currentDay = FunctionsFormat.getCurrentWeekday();
        String m_time = new SimpleDateFormat("HH:mm").format(rightNow.getTime());
        String[] timeParts = m_time.split(":");
        // Minutes since midnight, for example 14:35 gives 35 + 14 * 60 = 875, the same scale as
        // the parsed window bounds below.
        int localCurrentDayMins = Integer.parseInt(timeParts[1]) + Integer.parseInt(timeParts[0]) * 60;

        boolean shouldUpdateUI = false;

        for (int i = 0; i < mPlans.size(); i++) {
            boolean isTimeFound = false;

            // A quickFocus plan ignores its times list and counts as inside its window at every
            // minute.
            if (!mPlans.get(i).getStringExtra("quickFocus").equals("true")) {
                for (String e : mPlans.get(i).getStringArrayListExtra("times")) {
                    // A stored empty times column loads as a list holding one empty string, so
                    // empty entries are skipped instead of being parsed.
                    if (e.isEmpty()) continue;

                    // Each entry has the form "HH:mm - HH:mm"; for example "09:00 - 17:30" gives
                    // from = 540 and to = 1050.
                    int from = (Integer.parseInt(e.split(" - ")[0].split(":")[0]) * 60) + Integer.parseInt(e.split(" - ")[0].split(":")[1]);
                    int to = (Integer.parseInt(e.split(" - ")[1].split(":")[0]) * 60) + Integer.parseInt(e.split(" - ")[1].split(":")[1]);

                    // Both bounds are inclusive, so 17:30 itself still matches. A window whose end
                    // is earlier than its start matches no minute, because from and to are
                    // compared within one day.
                    if ((from <= localCurrentDayMins) && (to >= localCurrentDayMins)) {
                        isTimeFound = true;
                        break;
                    }
                }
            } else {
                isTimeFound = true;
            }

            // Active means inside a window, status "start", and either today's weekday is in the
            // days list or the plan is quickFocus.
            boolean isCheck = (isTimeFound && (mPlans.get(i).getStringExtra("status").equals("start")) && ((mPlans.get(i).getStringArrayListExtra("days").contains(currentDay) || mPlans.get(i).getStringExtra("quickFocus").equals("true"))));
            Intent m_intent = mPlans.get(i);
            Log.d("ServiceMain", mPlans.get(i).getStringExtra("name") + " Should be checked " + isCheck);
            Log.d("ServiceMain", mPlans.get(i).getStringExtra("name") + " IsTimeFound is " + isTimeFound);
            Log.d("ServiceMain", mPlans.get(i).getStringExtra("name") + " " + mPlans.get(i).getStringArrayListExtra("days"));
            if (isCheck && isTimeFound) {
                // Only a change of state sets the return flag; a plan that stays active or stays
                // inactive only has its extra rewritten.
                if (mPlans.get(i).getStringExtra("active").equals("false")) {
                    Log.d("ServiceMain", mPlans.get(i).getStringExtra("name") + " Updating plan from inactive to active");
                    shouldUpdateUI = true;
                }

                m_intent.putExtra("active", "true");
                Log.d("ServiceMain", mPlans.get(i).getStringExtra("name") + " Updating plan to active");
                mPlans.set(i, m_intent);
            } else {
                if (mPlans.get(i).getStringExtra("active").equals("true")) {
                    Log.d("ServiceMain", mPlans.get(i).getStringExtra("name") + " Updating plan from active to inactive");
                    shouldUpdateUI = true;
                }

                m_intent.putExtra("active", "false");
                Log.d("ServiceMain", mPlans.get(i).getStringExtra("name") + " Updating plan to inactive");
                mPlans.set(i, m_intent);
            }
        }

        // processPlans calls this at the end of every tick and runs syncWithDatabase(true) when it
        // returns true, so Table_groups and SERVICE_UPDATE listeners see active flips within about
        // a tick.
        return shouldUpdateUI;
    }

    /**
     * Compares the resolved foreground package with a fixed list of package names; processPlans
     * starts MyAccessibilityService with closed_browser on every tick where this is false.
     */
    private boolean isBrowserOpen() {
        return (
                currentProcess.equals("com.android.chrome") ||
                currentProcess.equals("com.android.browser") ||
                currentProcess.equals("org.bromite.bromite") ||
                currentProcess.equals("com.sec.android.app.sbrowser") ||
                currentProcess.equals("com.sec.android.app.sbrowser.beta") ||
                currentProcess.equals("org.mozilla.firefox") ||
                currentProcess.equals("com.microsoft.emmx") ||
                currentProcess.equals("com.brave.browser") ||
                currentProcess.equals("com.opera.browser") ||
                currentProcess.equals("com.opera.mini.native") ||
                currentProcess.equals("com.duckduckgo.mobile.android") ||
                currentProcess.equals("com.kiwibrowser.browser") ||
                currentProcess.equals("com.opera.touch") ||
                currentProcess.equals("org.mozilla.focus") ||
                currentProcess.equals("com.facebook.katana")
        );
    }

    /**
     * Builds and starts the one worker thread. Its fields and helper methods live inside the
     * Runnable, so their state lasts as long as that thread.
     */
    public void myTask() {
        m_thread = new Thread(new Runnable() {
            // The package recorded on the previous tick, or "none" after a tick in this app, a
            // prohibited package or a just-synced map; a change of value is what counts as a
            // launch.
            private String previousProcessName = "none";
            // Ticks since the last reminder toast; compared against the notification intervals
            // read from the default preferences.
            private int m_notifyCounter = 0;

            // Merges m_procMap into Table_main, then, unless update-only mode is on, writes every
            // plan in mPlans to Table_groups. With isForceUpdate set, it also sends SERVICE_UPDATE
            // once the plans are written.
            public void syncWithDatabase(boolean isForceUpdate) {
                String[] query_fields = {"name", "durations", "launches", "days"};
                Cursor dbCursor = DBHelper.getInstance(getApplicationContext())
                        .getReadableDatabase()
                        .query(
                                "Table_main",
                                query_fields,
                                null,
                                null,
                                null,
                                null,
                                null
                        );

                // Holds the merged records for packages that already have a Table_main row; every
                // package missing from it is inserted as a new row further down.
                Map<String, ProcessRecordedData> m_map = new HashMap<>();
                for (String str : m_procMap.keySet()) {
                    // The cursor is rewound for every package, so each lookup scans the rows from
                    // the start.
                    if (
                            DBHelper.getInstance(getApplicationContext())
                            .getReadableDatabase()
                            .isOpen() &&
                            dbCursor.getCount() != 0 &&
                            dbCursor.moveToFirst()
                    ) {
                        do {
                            if (dbCursor.getString(0).equals(str)) {
                                ProcessRecordedData tempData = new ProcessRecordedData();
                                // days, durations and launches are parallel "_"-separated lists,
                                // one position per recorded date.
                                tempData.previousDays = dbCursor.getString(3);

                                if (tempData.previousDays == null) {
                                    tempData.previousDays = "";
                                }

                                // Position of today's date within the stored days list; -1 means
                                // today has no entry yet and a new position is appended.
                                int daysIndex = FunctionsFormat.indexOfCurrentDate(tempData.previousDays);
                                tempData.duration = m_procMap.get(str).duration;
                                tempData.launches = m_procMap.get(str).launches;
                                tempData.previousDurations = dbCursor.getString(1);
                                tempData.previousLaunches = dbCursor.getString(2);

                                if (tempData.previousDurations == null) {
                                    tempData.previousDurations = "";
                                }

                                if (tempData.previousLaunches == null) {
                                    tempData.previousLaunches = "";
                                }

                                // Example: days A_B where B is today, so daysIndex is 1. Stored
                                // durations "120_45" plus an in-memory duration of 30 gives 75,
                                // and the column becomes "120_75".
                                if (daysIndex != -1) {
                                    tempData.duration += Integer.parseInt(
                                            tempData.previousDurations.split("_")[daysIndex]
                                    );
                                    tempData.launches += Integer.parseInt(
                                            tempData.previousLaunches.split("_")[daysIndex]
                                    );
                                    // split without a limit drops trailing empty fields, but the
                                    // rebuild uses a limit of -1, so the list keeps its full
                                    // length and the other dates' positions do not shift.
                                    String[] data1 = tempData.previousDurations.split("_", -1);
                                    data1[daysIndex] = String.valueOf(tempData.duration);
                                    String[] data2 = tempData.previousLaunches.split("_", -1);
                                    data2[daysIndex] = String.valueOf(tempData.launches);
                                    tempData.previousDurations = TextUtils.join("_", data1);
                                    tempData.previousLaunches = TextUtils.join("_", data2);
                                } else {
                                    // Appending to all three lists at once keeps their positions
                                    // aligned with the new date.
                                    tempData.previousDays += "_" + FunctionsFormat.getCurrentDateString();
                                    tempData.previousDurations += "_" + tempData.duration;
                                    tempData.previousLaunches += "_" + tempData.launches;
                                }
                                m_map.put(str, tempData);
                                // Package names are taken as unique in Table_main, so the scan
                                // stops at the first matching row.
                                break;
                            }
                        } while (
                                DBHelper.getInstance(getApplicationContext())
                                .getReadableDatabase().isOpen() &&
                                dbCursor.moveToNext()
                        );
                    }
                }

                Log.d(
                        "MainActivity",
                        "UPDATING DATABASE " + (isForceUpdate ? "with update" : "")
                );
                // New packages are inserted first and existing ones updated after, both keyed by
                // the name column.
                if (
                        DBHelper.getInstance(getApplicationContext())
                                .getWritableDatabase()
                                .isOpen()
                ) {
                    for (String str : m_procMap.keySet()) {
                        if (m_map.keySet().contains(str)) {
                            continue;
                        }

                        ContentValues cv = new ContentValues();
                        cv.put("name", str);
                        cv.put("durations", String.valueOf(m_procMap.get(str).duration));
                        cv.put("launches", String.valueOf(m_procMap.get(str).launches));
                        cv.put("days", FunctionsFormat.getCurrentDateString());
                        // A new row always starts with isExclusion "false"; existing rows keep
                        // their isExclusion value because the update below writes only days,
                        // durations and launches.
                        cv.put("isExclusion", "false");

                        Log.d(
                                "MainActivity",
                                "INSERT durations" + m_procMap.get(str).duration
                        );
                        Log.d(
                                "MainActivity",
                                "INSERT launches" + m_procMap.get(str).launches
                        );
                        Log.d(
                                "MainActivity",
                                "INSERT days" + FunctionsFormat.getCurrentDateString()
                        );

                        // insert into database.
                        DBHelper.getInstance(getApplicationContext())
                                .getWritableDatabase()
                                .insert("Table_main", null, cv);
                    }
                    for (String str : m_map.keySet()) {
                        ContentValues cv = new ContentValues();
                        cv.put("days", m_map.get(str).previousDays);
                        cv.put("durations", m_map.get(str).previousDurations);
                        cv.put("launches", m_map.get(str).previousLaunches);

                        Log.d(
                                "MainActivity",
                                "UPDATE durations" + m_map.get(str).previousDurations
                        );
                        Log.d(
                                "MainActivity",
                                "UPDATE launches" + m_map.get(str).previousLaunches
                        );
                        Log.d(
                                "MainActivity",
                                "UPDATE days" + m_map.get(str).previousDays
                        );

                        DBHelper.getInstance(getApplicationContext())
                                .getWritableDatabase()
                                .update(
                                        "Table_main",
                                        cv,
                                        "name=?",
                                        new String[]{str}
                                );
                    }
                }

                // Clearing the map makes the next sync add only the ticks counted after this one.
                m_procMap.clear();
                // While no app is being recorded, a zero record under the name "none" is seeded,
                // so the next sync also writes a row for that name.
                if (previousProcessName.equals("none")) {
                    ProcessRecordedData processRecordedData = new ProcessRecordedData();
                    processRecordedData.duration = 0;
                    processRecordedData.launches = 0;
                    m_procMap.put(previousProcessName, processRecordedData);
                }

                // In update-only mode this whole block is skipped, so Table_groups keeps its
                // stored rows and no SERVICE_UPDATE is sent. The worker's reload then reads those
                // stored rows instead of the in-memory plans.
                if (!m_isUpdateOnly) {
                    String[] group_fields = {"*"};
                    dbCursor.close();
                    dbCursor = DBHelper.getInstance(getApplicationContext())
                            .getReadableDatabase()
                            .query(
                                    "Table_groups",
                                    group_fields,
                                    null,
                                    null,
                                    null,
                                    null,
                                    null
                            );
                    ArrayList<String> m_list = new ArrayList<>();

                    // The first column of Table_groups is compared with each plan's uuid extra, so
                    // the lookup depends on uuid being that column.
                    for (Intent i : mPlans) {
                        if (DBHelper.getInstance(getApplicationContext())
                                .getReadableDatabase()
                                .isOpen() && dbCursor.moveToFirst()
                        ) {
                            do {
                                if (dbCursor.getString(0).equals(i.getStringExtra("uuid"))) {
                                    m_list.add(i.getStringExtra("uuid"));
                                    break;
                                }
                            } while (
                                    DBHelper.getInstance(getApplicationContext())
                                    .getReadableDatabase()
                                    .isOpen() && dbCursor.moveToNext()
                            );
                        }
                    }

                    // Column names come from the table itself, so each plan extra whose name
                    // matches a column is written and other extras are left out.
                    ArrayList<String> columnName_list = new ArrayList<>();
                    for (int i = 0; i < dbCursor.getColumnCount(); ++i) {
                        columnName_list.add(dbCursor.getColumnName(i));
                    }

                    if (DBHelper.getInstance(getApplicationContext())
                            .getWritableDatabase()
                            .isOpen()
                    ) {
                        ArrayList<String> commaSeparatedValues = new ArrayList<>();
                        commaSeparatedValues.add("apps");
                        commaSeparatedValues.add("websites");
                        commaSeparatedValues.add("days");
                        commaSeparatedValues.add("times");

                        for (Intent i : mPlans) {
                            ContentValues cv = new ContentValues();
                            for (int j = 0; j < columnName_list.size(); ++j) {
                                // List columns are joined with "__--__", the same separator run
                                // splits on when loading, so a plan round-trips unchanged; for
                                // example, apps [a, b] is stored as "a__--__b".
                                if (commaSeparatedValues.contains(columnName_list.get(j))) {
                                    cv.put(
                                            columnName_list.get(j),
                                            TextUtils.join(
                                                    "__--__",
                                                    i.getStringArrayListExtra(
                                                            columnName_list.get(j)
                                                    )
                                            )
                                    );
                                } else {
                                    cv.put(
                                            columnName_list.get(j),
                                            i.getStringExtra(columnName_list.get(j))
                                    );
                                }
                            }

                            // A plan with a stored row is updated by uuid; any other plan is
                            // inserted as a new row.
                            if (m_list.contains(i.getStringExtra("uuid"))) {
                                DBHelper.getInstance(getApplicationContext())
                                        .getWritableDatabase()
                                        .update(
                                                "Table_groups",
                                                cv,
                                                "uuid=?",
                                                new String[]{i.getStringExtra("uuid")}
                                        );
                            } else {
                                DBHelper.getInstance(getApplicationContext())
                                        .getWritableDatabase()
                                        .insert(
                                                "Table_groups",
                                                null,
                                                cv
                                        );
                            }
                        }
                    }

                    // Only forced syncs notify in-process listeners; the periodic sync from the
                    // worker loop passes false and sends nothing.
                    if (isForceUpdate) {
                        Intent m_broadcastIntent = new Intent("SERVICE_UPDATE");
                        LocalBroadcastManager.getInstance(getApplicationContext())
                                .sendBroadcast(m_broadcastIntent);
                    }
                }

                dbCursor.close();
            }

            // Runs once per tick for the resolved foreground package myP, with previousProcess
            // being the package recorded on the tick before. It resets plan counters on new hours
            // or days, starts and ends plans by date, and counts time or launches for plans that
            // cover myP. It blocks or reminds as needed, counts down breaks, and finally refreshes
            // the active flags.
            public void processPlans(String previousProcess, String myP) {
                if (!isBrowserOpen()) {
                    Intent i = new Intent(
                            getBaseContext(),
                            MyAccessibilityService.class
                    );
                    i.putExtra("closed_browser", true);
                    startService(i);
                }

                Calendar rightNow = Calendar.getInstance();
                String currentDay = FunctionsFormat.getCurrentWeekday();
                int localCurrentDay = rightNow.get(Calendar.DAY_OF_YEAR);
                String m_time = new SimpleDateFormat("HH:mm").format(rightNow.getTime());
                String[] timeParts = m_time.split(":");
                // Minutes since midnight, for example 08:05 gives 485; the windows below use the
                // same scale as updatePlan.
                int localCurrentDayMins = Integer.parseInt(timeParts[1]) + Integer.parseInt(timeParts[0]) * 60;

                int lastHour = -1;
                int currentTimeLeft = -1;
                String message = null;
                SharedPreferences m_sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

                // The hour of the last hourly reset, stored in the default preferences rather than
                // in ixveria_pref. It is read once before the loop, so every hourly plan in this
                // pass compares against the same value.
                lastHour = m_sharedPreferences.getInt("lastCheckedHour", -1);

                for (int i = 0; i < mPlans.size(); ++i) {
                    boolean isTimeFound = false;
                    if (!mPlans.get(i).getStringExtra("quickFocus").equals("true")) {
                        for (String e : mPlans.get(i).getStringArrayListExtra("times")) {
                            if (e.isEmpty()) continue;

                            int from = (Integer.parseInt(e.split(" - ")[0].split(":")[0]) * 60) + Integer.parseInt(e.split(" - ")[0].split(":")[1]);
                            int to = (Integer.parseInt(e.split(" - ")[1].split(":")[0]) * 60) + Integer.parseInt(e.split(" - ")[1].split(":")[1]);

                            if ((from <= localCurrentDayMins) && (to >= localCurrentDayMins)) {
                                isTimeFound = true;
                                break;
                            }
                        }
                    } else {
                        isTimeFound = true;
                    }

                    // A usages plan with usagesType "false" gets a fresh time budget each hour.
                    // Because lastHour was read before the loop, all such plans are reset in the
                    // same pass, even though the first one already stores the new hour.
                    if (
                            (lastHour == -1 || lastHour != rightNow.get(Calendar.HOUR_OF_DAY)) &&
                            mPlans.get(i).getStringExtra("type").equals("usages") &&
                            mPlans.get(i).getStringExtra("usagesType").equals("false")
                    ) {
                        Intent m_intent = mPlans.get(i);
                        m_intent.putExtra("time_used", "0");
                        mPlans.set(i, m_intent);

                        m_sharedPreferences.edit().putInt("lastCheckedHour", rightNow.get(Calendar.HOUR_OF_DAY)).commit();
                        sharedPreferences.edit().putLong("website_count_time", 0).commit();
                    } else if (
                            (
                                localCurrentDay != Integer.parseInt(
                                    mPlans.get(i).getStringExtra("lastDay")
                                )
                            ) &&
                            mPlans.get(i).getStringExtra("type").equals("usages") &&
                            mPlans.get(i).getStringExtra("usagesType").equals("true")
                    ) {
                        // A usages plan with usagesType "true" resets once per day, detected by a
                        // change of day-of-year against its lastDay extra.
                        Intent m_intent = mPlans.get(i);
                        m_intent.putExtra("time_used", "0");
                        m_intent.putExtra("lastDay", String.valueOf(localCurrentDay));
                        mPlans.set(i, m_intent);

                        sharedPreferences.edit().putLong("website_count_time", 0).commit();
                    } else {
                        // Every other plan type resets both its time and its launch count once per
                        // day.
                        if (
                            localCurrentDay !=
                            Integer.parseInt(mPlans.get(i).getStringExtra("lastDay")) &&
                            !mPlans.get(i).getStringExtra("type").equals("usages")
                        ) {
                            Intent m_intent = mPlans.get(i);
                            m_intent.putExtra("time_used", "0");
                            m_intent.putExtra("launched", "0");
                            Log.d("PlanDebug", "Just set launched to 0");
                            m_intent.putExtra("lastDay", String.valueOf(localCurrentDay));
                            mPlans.set(i, m_intent);

                            sharedPreferences.edit().putLong("website_count_time", 0).commit();
                        }
                    }

                    int year = rightNow.get(Calendar.YEAR);
                    int month = rightNow.get(Calendar.MONTH);
                    int day = rightNow.get(Calendar.DAY_OF_MONTH);

                    // startFrom holds year:month:day; month is compared with Calendar.MONTH, which
                    // counts January as 0, so March is stored as 2.
                    String[] startFrom = mPlans.get(i).getStringExtra("startFrom").split(":");
                    int y = Integer.parseInt(startFrom[0]);
                    int m = Integer.parseInt(startFrom[1]);
                    int d = Integer.parseInt(startFrom[2]);
                    if (
                            !mPlans.get(i).getStringExtra("status").equals("copied") &&
                            !mPlans.get(i).getStringExtra("quickFocus").equals("true") &&
                            y == year && month == m && day == d
                    ) {
                        // On the start date the plan becomes "start" and startFrom becomes
                        // "0:0:0:0:0"; year 0 never equals the current year, so this runs once.
                        // The forced sync stores the new status at once.
                        Intent m_intent =  mPlans.get(i);
                        m_intent.putExtra("status", "start");
                        m_intent.putExtra("startFrom", "0:0:0:0:0");
                        mPlans.set(i, m_intent);
                        syncWithDatabase(true);
                    }

                    // "-1" means the plan has no end; otherwise endOn is year:month:day with an
                    // optional hour and minute, with the month counted from 0 as for startFrom.
                    if (!mPlans.get(i).getStringExtra("endOn").equals("-1")) {
                        String[] m_s2 = mPlans.get(i).getStringExtra("endOn").split(":");
                        Log.d("ServiceMain", "EndOn in ServiceMain is " + mPlans.get(i).getStringExtra("endOn"));
                        int y1 = Integer.parseInt(m_s2[0]);
                        int m1 = Integer.parseInt(m_s2[1]);
                        int d1 = Integer.parseInt(m_s2[2]);
                        int h = 0;
                        int min = 0;
                        if (m_s2.length > 3) {
                            h = Integer.parseInt(m_s2[3]);
                            min = Integer.parseInt(m_s2[4]);
                        }

                        // end date
                        Calendar m_endD = Calendar.getInstance();
                        m_endD.clear();
                        m_endD.set(Calendar.YEAR, y1);
                        m_endD.set(Calendar.MONTH, m1);
                        m_endD.set(Calendar.DAY_OF_MONTH, d1);
                        m_endD.set(Calendar.HOUR_OF_DAY, h);
                        m_endD.set(Calendar.MINUTE, min);
                        // A running quickFocus plan ends at its exact end time. Other plans end
                        // only once the day of year is past the end day, so the end date itself is
                        // still covered. A later year ends a plan only when the end year is above
                        // 2000, and the "0:0:0:0:0" written on ending fails all three tests, so an
                        // ended plan is not ended again.
                        if (
                            ((
                                mPlans.get(i).getStringExtra("quickFocus").equals("true") &&
                                mPlans.get(i).getStringExtra("status").equals("start") &&
                                rightNow.getTimeInMillis() > m_endD.getTimeInMillis()
                            ) || (
                                localCurrentDay > m_endD.get(Calendar.DAY_OF_YEAR) &&
                                year == m_endD.get(Calendar.YEAR)
                            ) || (
                                year > m_endD.get(Calendar.YEAR) &&
                                m_endD.get(Calendar.YEAR) > 2000
                            ))
                        ) {
                            Log.d("ServiceMain", "Setting plan to ended");
                            Intent m_intent =  mPlans.get(i);
                            m_intent.putExtra("status", "ended");
                            m_intent.putExtra("endOn", "0:0:0:0:0");
                            mPlans.set(i, m_intent);
                            syncWithDatabase(true);
                        }
                    }

                    // Same rule updatePlan uses for "active": inside a window, status "start", and
                    // either today's weekday is listed or the plan is quickFocus.
                    boolean check =
                        isTimeFound &&
                        mPlans.get(i).getStringExtra("status").equals("start") &&
                        (
                            mPlans.get(i).getStringArrayListExtra("days").contains(currentDay) ||
                            mPlans.get(i).getStringExtra("quickFocus").equals("true")
                        );

                    Intent m_intent = mPlans.get(i);

                    mPlans.set(i, m_intent);
                    // Only a plan that applies now and lists the foreground package is counted or
                    // enforced on this tick.
                    if (
                        check &&
                        !mPlans.get(i).getStringArrayListExtra("apps")
                            .isEmpty() &&
                        mPlans.get(i).getStringArrayListExtra("apps").contains(myP)
                    ) {
                        boolean isUsages =
                            mPlans.get(i).getStringExtra("type").equals("usages");
                        String m_msg = "";
                        // Each plan that applies starts without a message, so a launch is never
                        // counted or shown with another plan's text.
                        message = null;

                        // A usages plan spends its budget one unit per tick while one of its apps
                        // is in front; once time_used reaches timeAllowed, every tick produces the
                        // "Time is up" block.
                        if (isUsages) {
                            int time_used = 0;
                            int timeAllowed = 0;

                            if (
                                mPlans.get(i).getStringExtra("time_used") != null &&
                                !mPlans.get(i).getStringExtra("time_used").isEmpty()
                            ) {
                                time_used = Integer.parseInt(
                                    mPlans.get(i).getStringExtra("time_used")
                                );
                            }

                            if (
                                mPlans.get(i).getStringExtra("timeAllowed") != null &&
                                !mPlans.get(i).getStringExtra("timeAllowed").isEmpty()
                            ) {
                                timeAllowed = Integer.parseInt(
                                    mPlans.get(i).getStringExtra("timeAllowed")
                                );
                            }
                            if (timeAllowed > time_used) {
                                Intent m_intent2 = mPlans.get(i);
                                time_used = Integer.parseInt(
                                    mPlans.get(i).getStringExtra("time_used")
                                );
                                // Each tick adds 1, so with one-second ticks timeAllowed is
                                // effectively in seconds.
                                ++time_used;
                                m_intent2.putExtra("time_used", String.valueOf(time_used));
                                mPlans.set(i, m_intent2);
                            } else {
                                m_msg =
                                    "IxveRia: Time is up! " +
                                    mPlans.get(i).getStringExtra("name");
                            }
                        } else {
                            // A launches plan limits the number of entries into its apps, the
                            // length of each session and the break between sessions; any type
                            // other than usages or launches always blocks.
                            if (mPlans.get(i).getStringExtra("type").equals("launches")) {
                                int time_used = 0;
                                int launched = 0;
                                int break_used = 0;
                                int launchesCount = 0;
                                int launchesLength = 0;

                                if (
                                    mPlans.get(i).getStringExtra("time_used") != null &&
                                    !mPlans.get(i).getStringExtra("time_used").isEmpty()
                                ) {
                                    time_used = Integer.parseInt(mPlans.get(i).getStringExtra("time_used"));
                                }

                                if (
                                    mPlans.get(i).getStringExtra("launched") != null &&
                                    !mPlans.get(i).getStringExtra("launched").isEmpty()
                                ) {
                                    launched = Integer.parseInt(mPlans.get(i).getStringExtra("launched"));
                                }

                                if (
                                    mPlans.get(i).getStringExtra("break_used") != null &&
                                    !mPlans.get(i).getStringExtra("break_used").isEmpty()
                                ) {
                                    break_used = Integer.parseInt(
                                        mPlans.get(i).getStringExtra("break_used")
                                    );
                                }

                                if (
                                    mPlans.get(i).getStringExtra("launchesCount") != null &&
                                    !mPlans.get(i).getStringExtra("launchesCount").isEmpty()
                                ) {
                                    launchesCount = Integer.parseInt(
                                        mPlans.get(i).getStringExtra("launchesCount")
                                    );
                                }

                                if (
                                    mPlans.get(i).getStringExtra("launchesLength") != null &&
                                    !mPlans.get(i).getStringExtra("launchesLength").isEmpty()
                                ) {
                                    launchesLength = Integer.parseInt(
                                        mPlans.get(i).getStringExtra("launchesLength")
                                    );
                                }

                                // The check is strict, so with launchesCount 3 blocking starts
                                // once launched reaches 4.
                                if (launchesCount < launched) {
                                    m_msg =
                                        "IxveRia: You used all your launches! " +
                                        mPlans.get(i).getStringExtra("name");
                                } else if (
                                    !mPlans.get(i).getStringExtra("break_used")
                                        .equals("0") &&
                                    time_used == 0
                                ) {
                                    // A running break, with time_used still 0, blocks every entry
                                    // until the countdown loop below brings break_used back to
                                    // "0".
                                    m_msg =
                                        "IxveRia: Break " +
                                        FunctionsFormat.getTimeFromSeconds(
                                            break_used
                                        ) +
                                        " before launching " +
                                        mPlans.get(i).getStringExtra("name") +
                                        " !";
                                } else if (
                                    launchesLength <= time_used &&
                                    !mPlans.get(i)
                                        .getStringExtra("launchesLength")
                                        .equals("0")
                                ) {
                                    // Ends the session: time_used goes back to 0, and if no break
                                    // is running, break_used starts from launchesBreaks, so the
                                    // next entry is blocked until that break runs out.
                                    m_msg =
                                        "IxveRia: launch time is up!" +
                                        mPlans.get(i).getStringExtra("name");

                                    Intent m_intent2 = mPlans.get(i);
                                    m_intent2.putExtra("time_used", "0");

                                    sharedPreferences
                                    .edit()
                                    .putLong("website_count_time", 0)
                                    .commit();
                                    if (
                                        mPlans.get(i).getStringExtra("break_used").equals("0")
                                    ) {
                                        m_intent2.putExtra("break_used", mPlans.get(i).getStringExtra("launchesBreaks"));
                                    }

                                    mPlans.set(i, m_intent2);
                                } else {
                                    // Still within the session length, so the session counter
                                    // grows by one per tick.
                                    Intent m_intent2 = mPlans.get(i);
                                    ++time_used;
                                    m_intent2.putExtra("time_used", String.valueOf(time_used));

                                    mPlans.set(i, m_intent2);
                                }
                            } else {
                                m_msg =
                                    "IxveRia: Not allowed " +
                                    mPlans.get(i).getStringExtra("name");
                            }
                        }
                        // A non-empty m_msg means the app must be blocked; the message goes out as
                        // a local block-event broadcast, and the reminder counter restarts.
                        if (!m_msg.isEmpty()) {
                            // block!
                            Intent broadcastIntent =
                                new Intent("block-event");
                            broadcastIntent.putExtra("message", m_msg);
                            LocalBroadcastManager
                                .getInstance(getApplicationContext())
                                .sendBroadcast(broadcastIntent);
                            m_notifyCounter = 0;
                        } else {
                            // Not blocked: this builds the informational message and, for usages
                            // plans, the remaining time used by the reminder logic below.
                            Intent m_intent2 = mPlans.get(i);

                            if (
                                    mPlans.get(i).getStringExtra("type").equals("usages")
                            ) {
                                int time_used = 0;
                                int timeAllowed = 0;
                                if (
                                        mPlans.get(i).getStringExtra("time_used") != null &&
                                        !mPlans.get(i).getStringExtra("time_used").isEmpty()
                                ) {
                                    time_used = Integer.parseInt(
                                            mPlans.get(i).getStringExtra("time_used")
                                    );
                                }
                                if (
                                        mPlans.get(i).getStringExtra("timeAllowed") != null &&
                                        !mPlans.get(i).getStringExtra("timeAllowed").isEmpty()
                                ) {
                                    timeAllowed = Integer.parseInt(
                                            mPlans.get(i).getStringExtra("timeAllowed")
                                    );
                                }
                                // For example, timeAllowed 600 with time_used 150 gives 450 left,
                                // shown through getTimeFromSeconds.
                                currentTimeLeft = timeAllowed - time_used;
                                message =
                                    "IxveRia: " +
                                    FunctionsFormat.getTimeFromSeconds(
                                        (timeAllowed - time_used)
                                    ) +
                                    " left in plan " +
                                    m_intent2.getStringExtra("name");
                            } else {
                                if (
                                        mPlans.get(i).getStringExtra("type").equals("launches")
                                ) {
                                    int time_used = 0;
                                    int launched = 0;
                                    int launchesCount = 0;
                                    int launchesLength = 0;

                                    if (
                                            mPlans.get(i).getStringExtra("time_used") != null &&
                                            !mPlans.get(i).getStringExtra("time_used").isEmpty()
                                    ) {
                                        time_used = Integer.parseInt(
                                                mPlans.get(i).getStringExtra("time_used")
                                        );
                                    }

                                    if (
                                            mPlans.get(i).getStringExtra("launchesLength") != null &&
                                            !mPlans.get(i).getStringExtra("launchesLength").isEmpty()
                                    ) {
                                        launchesLength = Integer.parseInt(
                                                mPlans.get(i).getStringExtra("launchesLength")
                                        );
                                    }

                                    if (
                                            mPlans.get(i).getStringExtra("launched") != null &&
                                            !mPlans.get(i).getStringExtra("launched").isEmpty()
                                    ) {
                                        launched = Integer.parseInt(
                                                mPlans.get(i).getStringExtra("launched")
                                        );
                                    }

                                    if (
                                            mPlans.get(i).getStringExtra("launchesCount") != null &&
                                            !mPlans.get(i).getStringExtra("launchesCount").isEmpty()
                                    ) {
                                        launchesCount = Integer.parseInt(
                                                mPlans.get(i).getStringExtra("launchesCount")
                                        );
                                    }
                                    // A launches plan prepares its message only at the start of a
                                    // session, time_used up to 1, or at its end. currentTimeLeft
                                    // -1 turns off periodic reminders for that tick.
                                    if (time_used <= 1 || launchesLength <= time_used) {
                                        message =
                                                "IxveRia: " +
                                                (launchesCount - launched) +
                                                " launches left in plan " +
                                                m_intent2.getStringExtra("name");
                                        currentTimeLeft = -1;
                                    }
                                } else {
                                    message =
                                        "IxveRia: Not allowed " +
                                        m_intent2.getStringExtra("name");
                                }
                            }

                            // Runs only on the tick where the foreground package has just changed
                            // to myP, and it uses time_used after this tick's increment above.
                            if (!previousProcess.equals(myP)) {
                                int time_used = 0;
                                if (
                                    mPlans.get(i).getStringExtra("time_used") != null &&
                                    !mPlans.get(i).getStringExtra("time_used").isEmpty()
                                ) {
                                    time_used = Integer.parseInt(
                                        mPlans.get(i).getStringExtra("time_used")
                                    );
                                }

                                if (time_used >= 1) {
                                    // A launches plan starts each entry with time_used 0 again,
                                    // while a usages plan keeps its accumulated time.
                                    if (!mPlans.get(i).getStringExtra("type").equals("usages")) {
                                        m_intent2.putExtra("time_used", "0");
                                    }

                                    sharedPreferences
                                    .edit()
                                    .putLong("website_count_time", 0)
                                    .apply();
                                    // A message means this entry is counted as a launch and
                                    // announced with a toast; launched is what the launchesCount
                                    // check compares on later ticks.
                                    if (message != null) {
                                        int launched = 0;
                                        if (
                                            mPlans.get(i).getStringExtra("launched") != null &&
                                            !mPlans.get(i).getStringExtra("launched").isEmpty()
                                        ) {
                                            launched = Integer.parseInt(
                                                mPlans.get(i).getStringExtra("launched")
                                            );
                                        }

                                        ++launched;
                                        m_intent2.putExtra("launched", String.valueOf(launched));
                                        showToast(message);
                                    }

                                    m_notifyCounter = 0;

                                    // This pause stretches the entering tick to about three
                                    // seconds including the loop's one-second sleep.
                                    try {
                                        TimeUnit.MILLISECONDS.sleep(2000);
                                    } catch (InterruptedException ex) {
                                        // Kept, so the worker's next sleep ends it.
                                        Thread.currentThread().interrupt();
                                    }

                                    mPlans.set(i, m_intent2);
                                }
                            }
                        }
                    }
                }

                // Break countdown for every non-usages plan, whether or not it applies on this
                // tick.
                for (int i = 0; i < mPlans.size(); ++i) {
                    if (!mPlans.get(i).getStringExtra("type").equals("usages") ){
                        int time_used = 0;
                        int break_used = 0;
                        if (
                            mPlans.get(i).getStringExtra("time_used") != null &&
                            !mPlans.get(i).getStringExtra("time_used").isEmpty()
                        ) {
                            time_used = Integer.parseInt(mPlans.get(i).getStringExtra("time_used"));
                        }
                        if (
                            mPlans.get(i).getStringExtra("break_used") != null &&
                            !mPlans.get(i).getStringExtra("break_used").isEmpty()
                        ) {
                            break_used = Integer.parseInt(mPlans.get(i).getStringExtra("break_used"));
                        }
                        // With no break running, leaving one of the plan's apps starts a break of
                        // launchesBreaks ticks.
                        if (mPlans.get(i).getStringExtra("break_used").equals("0")) {
                            if (
                                !previousProcess.equals(myP) &&
                                !mPlans.get(i).getStringArrayListExtra("apps").isEmpty() &&
                                mPlans.get(i).getStringArrayListExtra("apps").contains(previousProcess)
                            ) {
                                Intent m_intent2 = mPlans.get(i);
                                m_intent2.putExtra("break_used", mPlans.get(i).getStringExtra("launchesBreaks"));
                                mPlans.set(i, m_intent2);
                            }
                        } else {
                            // While the previous package is outside the plan's apps and no session
                            // is open, the break drops by one per tick; for example, a break of
                            // 300 reaches "0" after 300 such ticks.
                            if (!mPlans.get(i).getStringArrayListExtra("apps").contains(previousProcess) && time_used == 0) {
                                Intent m_intent2 = mPlans.get(i);
                                m_intent2.putExtra("break_used", String.valueOf(break_used - 1));
                                mPlans.set(i, m_intent2);
                            }
                        }
                    }
                }

                // currentTimeLeft holds the value from the last plan in list order that set it on
                // this tick; it stays -1 when no usages plan was counted, so reminders only run
                // while a usages plan is being spent.
                if (m_sharedPreferences.getBoolean("switch_notifications", false) && currentTimeLeft != -1) {
                    ++m_notifyCounter;
                    // The preference values are minutes, multiplied by 60 to compare with seconds
                    // and ticks. Example: separator 5, less 1, more 10 gives a toast every 61
                    // ticks with under 300 seconds left, and every 601 ticks with over 300 left.
                    // Exactly 300 left matches neither branch.
                    if (
                        (
                            currentTimeLeft <
                            (
                                Integer.parseInt(
                                    m_sharedPreferences.getString(
                                        "editText_notificationsSeparator",
                                        "0"
                                    )
                                ) *
                                60
                            ) && m_notifyCounter >
                            (
                                Integer.parseInt(
                                    m_sharedPreferences.getString(
                                        "editText_notificationsLessSeparator",
                                        "0"
                                    )
                                ) *
                                60
                            )
                        ) || (
                            currentTimeLeft >
                            (
                                Integer.parseInt(
                                    m_sharedPreferences.getString(
                                        "editText_notificationsSeparator",
                                        "0"
                                    )
                                ) *
                                60
                            ) &&
                            m_notifyCounter >
                            (
                                Integer.parseInt(
                                    m_sharedPreferences.getString(
                                        "editText_notificationsMoreSeparator",
                                        "0"
                                    )
                                ) *
                                60
                            )
                        )
                    ) {
                        showToast(message);
                        m_notifyCounter = 0;

                        try {
                            TimeUnit.MILLISECONDS.sleep(2000);
                        } catch (InterruptedException ex) {
                            Thread.currentThread().interrupt();
                        }
                    }
                } else {
                    m_notifyCounter = 0;
                }

                // A change of any plan's active flag forces a sync, so Table_groups and
                // SERVICE_UPDATE listeners pick it up.
                if (updatePlan()) {
                    Log.d("ServiceMain", "Sync with database");
                    syncWithDatabase(true);
                }
            }

            // The outer loop reloads plans, then ticks about once a second until a needUpdate
            // signal or an interrupt. A signal leads to a sync and a reload; an interrupt stops
            // the worker.
            @Override
            public void run() {
                do {
                    // A new list is assigned rather than cleared, so processing restarts from the
                    // stored rows and m_timer starts a fresh sync interval.
                    mPlans = new ArrayList<>();
                    m_timer = 0;
                    String[] query_fields = {"*"};
                    Cursor dbCursor = DBHelper.getInstance(getApplicationContext())
                            .getReadableDatabase()
                            .query(
                                    "Table_groups",
                                    query_fields,
                                    null,
                                    null,
                                    null,
                                    null,
                                    null
                            );

                    ArrayList<String> commaSeparatedValues = new ArrayList<>();
                    commaSeparatedValues.add("apps");
                    commaSeparatedValues.add("websites");
                    commaSeparatedValues.add("days");
                    commaSeparatedValues.add("times");

                    if (dbCursor.moveToFirst()) {
                        do {
                            Intent m_intent = new Intent();
                            for (int i = 0; i < dbCursor.getColumnCount(); ++i) {
                                if (commaSeparatedValues.contains(dbCursor.getColumnName(i))) {
                                    // A null list column loads as an empty list; every other
                                    // column is read with getString, so numeric columns arrive as
                                    // their string form.
                                    if (dbCursor.getString(i) == null) {
                                        m_intent.putExtra(
                                            dbCursor.getColumnName(i),
                                            new ArrayList<String>()
                                        );
                                    } else {
                                        ArrayList<String> m_t = new ArrayList<>();
                                        // Splits on the separator syncWithDatabase joins with; a
                                        // stored empty string gives a list with one empty entry.
                                        String[] m_s = dbCursor.getString(i).split("__--__");
                                        for (String s : m_s) {
                                            m_t.add(s);
                                        }
                                        m_intent.putExtra(dbCursor.getColumnName(i), m_t);
                                    }
                                } else {
                                    m_intent.putExtra(
                                        dbCursor.getColumnName(i),
                                        dbCursor.getString(i)
                                    );
                                }
                            }
                            mPlans.add(m_intent);
                        } while (dbCursor.moveToNext());
                    }
                    dbCursor.close();

                    boolean flag = true;
                    boolean isInterruptedFlag = false;

                    // needUpdate is flipped twice per tick, so the loop ends only after
                    // onStartCommand has flipped it an odd number of times since the previous
                    // check.
                    while (flag && !isInterruptedFlag) {
                        try {
                            flag = needUpdate();
                            isInterruptedFlag = needUpdate();

                            DisplayManager displayManager = (DisplayManager) getSystemService(DISPLAY_SERVICE);
                            boolean isScreenOn = true;
                            // The screen counts as off when any display reports STATE_OFF; such
                            // ticks sleep and skip recording, plan checks and m_timer.
                            for (Display display: displayManager.getDisplays()) {
                                if (display.getState() == Display.STATE_OFF) {
                                    isScreenOn = false;
                                    break;
                                }
                            }

                            if (!isScreenOn) {
                                TimeUnit.SECONDS.sleep(1);
                                continue;
                            }

                            // Holds the package from the end of the previous tick; processPlans
                            // receives it as previousProcess.
                            String lastProcessName = previousProcessName;//store previous process
                            UsageStatsManager m_usageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);

                            long time = System.currentTimeMillis();
                            // Daily usage stats for the last 1,000 × 1,000 ms, which is about 16
                            // minutes 40 seconds.
                            List<UsageStats> stats = m_usageStatsManager.queryUsageStats(
                                    UsageStatsManager.INTERVAL_DAILY,
                                    time - 1000 * 1000,
                                    time);
                            if (stats != null) {
                                // Keyed by last-used time, so lastKey is the most recently used
                                // package; entries with equal times keep only the later one in
                                // list order.
                                SortedMap<Long, UsageStats> mySortedMap = new TreeMap<Long, UsageStats>();
                                for (UsageStats m_s : stats) {
                                    mySortedMap.put(m_s.getLastTimeUsed(), m_s);
                                }
                                if (!mySortedMap.isEmpty()) {
                                    String appName;
                                    for (int i = 0; i < mySortedMap.size(); ++i) {
                                        try {
                                            appName =
                                                    String.valueOf(
                                                            getPackageManager()
                                                                    .getApplicationLabel(
                                                                            getPackageManager().getApplicationInfo(
                                                                                    mySortedMap.get(mySortedMap.lastKey()).getPackageName(),
                                                                                    0
                                                                            )
                                                                    )
                                                    );
                                        } catch (final PackageManager.NameNotFoundException e) {
                                            appName = "";
                                        }
                                        // Only a package whose label resolves and is not in
                                        // SYSTEM_PROC replaces currentProcess; otherwise the value
                                        // from the previous tick stays in place.
                                        if (
                                                !appName.isEmpty() && !SYSTEM_PROC.contains(appName)
                                        ) {
                                            currentProcess = mySortedMap.get(mySortedMap.lastKey()).getPackageName();
                                            break;
                                        }
                                    }
                                }
                            }

                            boolean isItself = currentProcess.equals("com.ixveria.android");

                            // Every 61 ticks the usage counters are flushed without a
                            // SERVICE_UPDATE broadcast. That tick records no usage, and emptying
                            // currentProcess skips processPlans for it.
                            if (!isItself && m_timer > FLASH_PERIOD) {
                                m_timer = 0;
                                syncWithDatabase(false);
                                currentProcess = "";
                            } else {
                                if (!isItself) {
                                    if (
                                            !currentProcess.equals("_") &&
                                            !PROHIBITED_PROC.contains(currentProcess)
                                    ) {
                                        // One tick adds 1 to duration, and arriving from a
                                        // different package adds a launch. Example: entering app A
                                        // for three ticks gives duration 1, 2, 3 and launches 1.
                                        ProcessRecordedData tempData = new ProcessRecordedData();
                                        if (m_procMap.keySet().contains(currentProcess)) {
                                            tempData.duration = m_procMap.get(currentProcess).duration + 1;
                                            tempData.launches = m_procMap.get(currentProcess).launches;

                                            if (!previousProcessName.equals(currentProcess)) {
                                                ++tempData.launches;
                                            }
                                        } else {
                                            // After a sync has cleared the map, a package still in
                                            // front returns here with previousProcessName
                                            // unchanged, so a session that spans a sync is not
                                            // counted as a second launch.
                                            tempData.duration = 1;
                                            tempData.launches = 0;

                                            if (!previousProcessName.equals(currentProcess)) {
                                                ++tempData.launches;
                                            }

                                            previousProcessName = currentProcess;
                                        }
                                        m_procMap.put(currentProcess, tempData);
                                        previousProcessName = currentProcess;
                                    } else {
                                        // "_" and prohibited packages reset the previous name, so
                                        // the next recorded app counts as a new launch.
                                        previousProcessName = "none";
                                    }
                                } else {
                                    // Time spent in this app itself is not recorded, and returning
                                    // from it counts a launch.
                                    previousProcessName = "none";
                                }
                            }
                            Log.d(D_TAG, "Current Process:" + currentProcess);
                            Log.d(D_TAG, "Previous Process:" + lastProcessName);
                            Timber.d("Current process " + currentProcess);
                            Timber.d("Previous process " + lastProcessName);
                            // An empty value appears only on the tick of a periodic sync, which
                            // therefore skips plan processing.
                            if (!currentProcess.isEmpty()) {
                                processPlans(lastProcessName, currentProcess);
                            }
                            ++m_timer;
                            // An interrupt from onDestroy, or one re-raised inside processPlans,
                            // makes this sleep throw and leads to the handler below.
                            TimeUnit.SECONDS.sleep(1);
                        } catch (InterruptedException ex) {
                            // Clears m_thread and stops the service, so a later start creates a
                            // fresh worker.
                            Log.d(D_TAG, "Thread interrupted!");
                            m_thread = null;
                            stopSelf();
                            return;
                        }
                    }
                    // The exit left the flag true, and this flip returns it to false, so the next
                    // inner loop starts from the normal state.
                    needUpdate();
                    // Saves the counters and, unless update-only, the plans, then broadcasts
                    // SERVICE_UPDATE before the plans are reloaded. Update-only mode lasts until
                    // this sync, so a periodic sync in between does not use it up.
                    syncWithDatabase(true);
                    m_isUpdateOnly = false;
                } while (true);
            }
        });
        // Started only when m_thread was null, so one worker runs at a time per process.
        m_thread.start();
    }
}
