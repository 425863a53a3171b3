/*
 * Enforces per-site time and launch plans stored in Table_groups by reading browser address bars
 * from accessibility events. processAcc walks each event's source tree, spots host-like text in
 * known address-bar views, matches it against the list from getBlockedWebsites, and starts or
 * stops timing; six event types are also handed to AccessibilityManager as AccessibilityEventModel
 * objects on a background executor. setUsedTime charges seconds from the website_count_time stamp
 * in ixveria_pref, and getRemainingTime turns the matching plan rows into a result string that
 * decides whether the user is sent back and home. While isTimerRunning is set, a countdown thread
 * repeats charging and checking every 5 seconds, sharing state with the event thread through
 * volatile fields and the two synchronized database methods.
 */
package com.ixveria.android.Utils;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.webkit.URLUtil;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixveria.android.accessibility.AccessibilityEventModel;
import com.ixveria.android.accessibility.AccessibilityEventType;
import com.ixveria.android.accessibility.manager.AccessibilityManager;
import com.ixveria.android.threadPool.DefaultExecutorSupplier;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import me.drakeet.support.toast.ToastCompat;

import timber.log.Timber;

/**
 * Lifecycle order: onCreate prepares the preferences, the first countdown thread and the
 * block-event receiver; onServiceConnected sets event filtering and the action receiver; onDestroy
 * undoes both registrations and ends timing.
 */
public class MyAccessibilityService extends AccessibilityService {

    private final Set<String> SYSTEM_PROC = new HashSet<>(Arrays.asList("Context Service",
            "System UI"));
    /**
     * Read by the countdown thread's loop. Setting it false ends the loop after the current 5 s
     * sleep, or at once after an interrupt. Volatile, as it is set on the event thread.
     */
    volatile boolean isTimerRunning;
    /**
     * Seconds charged by the last setUsedTime step. That method sets it from the stamp and zeroes
     * it once added, and the paths that restart timing zero it too.
     */
    long countedTime;
    /**
     * Site entry being timed or blocked, empty when none. It is written on the event thread and
     * read by the countdown thread, which does nothing while it is empty.
     */
    volatile String blockedWebsiteMatch = "";
    /**
     * Notification thresholds in seconds, filled by getCountdownTimes from minute values; the
     * countdown thread compares remaining seconds with normalLowTimeNotifiy.
     */
    private int normalTimeNotify = 0;
    private int normalLowTimeNotifiy = 0;
    private int lowTimeNotify = 0;
    /**
     * Launch guard for getRemainingTime: while it equals the url being checked, the launch count
     * is reported without being raised again. It is cleared when the site is left, blocked or its
     * launch time runs out.
     */
    private String lastCheckedWebsite = "";
    /**
     * Countdown worker. A Thread can run only once, so setNewTimerThread builds a fresh one before
     * each start; onCreate builds the first, so the interrupt calls never meet null.
     */
    private Thread countdown;
    /**
     * Time of the last counted launch; a check within 2000 ms of it reports the count without
     * raising it.
     */
    private Date lastCheckedRemainingLaunch;
    /**
     * The ixveria_pref preferences, set in onCreate. It holds website_count_time, the epoch millis
     * when timing last started (0 when nothing is timed), and per-plan uuid flags that mark
     * used-up plans.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Lower-cased text of the node being read, plus the texts of the previous one and two text
     * nodes. They shift at every text node, so a check can look back across neighbouring views.
     */
    private String infoText = "";
    private String infoText1 = "";
    private String infoText2 = "";
    /**
     * Receiver for global-action broadcasts, registered in onServiceConnected and kept so
     * onDestroy can unregister it.
     */
    private AccessibilityActionReceiver mReceiver;
    /**
     * Walks the source tree first, so blocking and timing run on the event thread, then forwards
     * the event to OnEvent only for the six types mapped here; other types are only logged. Any
     * exception, including one from the tree walk, is printed and dropped, so one bad event does
     * not stop later ones.
     */
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        try {
            processAcc(event.getSource());

            if(event.getEventType() == AccessibilityEvent.TYPE_VIEW_CLICKED ) {
                OnEvent(this, AccessibilityEventType.TYPE_VIEW_CLICKED, event);
            } else if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_LONG_CLICKED ) {
                OnEvent(this, AccessibilityEventType.TYPE_VIEW_LONG_CLICKED, event);
            } else if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED ) {
                OnEvent(this, AccessibilityEventType.TYPE_WINDOW_CONTENT_CHANGED, event);
            } else if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED ) {
                OnEvent(this, AccessibilityEventType.TYPE_WINDOW_STATE_CHANGED, event);
            } else if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED ) {
                OnEvent(this, AccessibilityEventType.TYPE_VIEW_TEXT_CHANGED, event);
            } else if (event.getEventType() == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED ) {
                OnEvent(this, AccessibilityEventType.TYPE_NOTIFICATION_STATE_CHANGED, event);
            }

            Log.d("FMDEV", "On Accesssibility Event WINDOW " + event.getAction() + " " + event.getEventType());
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Copies what the manager needs into an AccessibilityEventModel on the event thread: the text,
     * package and class as strings (empty for null), the source node, the active root and the
     * parcelable data. Only this model is passed to the background task.
     */
    private void OnEvent(Context context, AccessibilityEventType type, AccessibilityEvent event) {

        try {
            AccessibilityNodeInfo rootInActiveWindow = getRootInActiveWindow();
            AccessibilityNodeInfo source = event.getSource();

            // getText() returns a list, so the text becomes its bracketed form, e.g. "[Send]"; an
            // empty list gives "" rather than "[]".
            String event_text = (event.getText() != null && event.getText().size() > 0) ? event.getText().toString() : "";
            String packageName = event.getPackageName() != null ?  event.getPackageName().toString() : "";

            String className = event.getClassName() != null ?  event.getClassName().toString() : "";

            AccessibilityEventModel accessibilityEventModel = new AccessibilityEventModel();
            accessibilityEventModel.setPackageName(packageName);
            accessibilityEventModel.setEventText(event_text);
            accessibilityEventModel.setEventClassName(className);
            accessibilityEventModel.setEventSource(source);
            accessibilityEventModel.setRootInWindow(rootInActiveWindow);
            accessibilityEventModel.setParcelable(event.getParcelableData());


            // A new AccessibilityManager is built for each event on the lightweight background
            // pool, so its work does not hold up the accessibility thread. Exceptions thrown
            // inside the task are not caught by the surrounding try.
            DefaultExecutorSupplier.getInstance().forLightWeightBackgroundTasks()
                    .submit(() -> {
                        new AccessibilityManager(context).OnAccessibilityEvent(type, accessibilityEventModel);
                    });

        } catch (Exception e) {
            Log.d("OnViewClickedEvent Error: %s", e.getMessage());
        }
    }

    /**
     * Depth-first search of the node tree for address-bar text. A node whose text looks like a
     * host is handled and its children are skipped; otherwise children are searched only when
     * there are 1 to 7 of them. Results appear only as side effects: timing state, database
     * charges, toasts and back/home actions.
     */
    public void processAcc(AccessibilityNodeInfo info) {
        if (info == null) {
            return;
        }
        boolean bool = false;
        final int childCount = info.getChildCount();
        // Only nodes with non-empty text are examined; nodes without text just fall through to the
        // child walk.
        if (info.getText() != null && info.getText().length() > 0) {
            System.out.println(info.getText() + " class: " + info.getClassName());
            infoText = info.getText().toString().toLowerCase();
            String infoClass = info.getClassName().toString();
            Log.d("FMDEV", info.getText() + " class: " + infoClass);
            if(info.getClassName().toString().contains("TextView") && info.getText().toString().contains("disableIxveRiaAdministrator")){
                SharedPreferences sharedPreferences = getSharedPreferences("ixveria_pref", Context.MODE_PRIVATE);
                sharedPreferences.getBoolean("flag", false);
            }
            if ((infoClass.contains("TextView") && infoText.contains("ixveria")) &&
                    (infoText.contains("admin") || infoText.contains("yönetici") || infoText.contains("verwaltungs") || infoText.contains("geräteverwaltung")|| infoText.contains("beheer")) &&
                    (infoText.contains("active") || infoText.contains("aktiv") || infoText.contains("activé") || infoText.contains("activa") || infoText.contains("actief") || infoText.contains("etkin")) &&
                    (infoText.contains("to perform the following") || infoText.contains("to perform following") || infoText.contains("folgende vorgänge auszuführen") || infoText.contains("die folgenden") || infoText.contains("folgendes tun kann") || infoText.contains("realice las siguientes") || infoText.contains("uie te voeren") || infoText.contains("izin veriyor") || infoText.contains("les opérations suivantes"))
                    ) {
                SharedPreferences sharedPreferences = getSharedPreferences("ixveria_pref", Context.MODE_PRIVATE);
                sharedPreferences.getBoolean("flag", false);
            }
            else if    ((infoClass.contains("TextView") && infoText.contains("ixveria")) &&
                    (infoText.contains("disassociated") || infoText.contains("zuordnung aufheben") || infoText.contains("adskilt og afinstalleret") || infoText.contains("on aktiivinen"))
                    ) {
                SharedPreferences sharedPreferences = getSharedPreferences("ixveria_pref", Context.MODE_PRIVATE);
                sharedPreferences.getBoolean("flag", false);
            }
            else if ((infoClass.contains("TextView") && infoText.contains("ixveria")) &&
                    (infoText.contains("force stop"))
                    ) {
                SharedPreferences sharedPreferences = getSharedPreferences("ixveria_pref", Context.MODE_PRIVATE);
                sharedPreferences.getBoolean("flag", false);
            }
            else if ((infoClass.contains("TextView") && infoText.contains("ixveria")) &&
                    (infoText.contains("needed for best performance"))
                    ) {
                SharedPreferences sharedPreferences = getSharedPreferences("ixveria_pref", Context.MODE_PRIVATE);
                sharedPreferences.getBoolean("flag", false);
            }
            else if ((infoClass.contains("TextView") && infoText.contains("ixveria")) &&
                    (infoText.contains("on lock screen"))
                    ) {

                SharedPreferences sharedPreferences = getSharedPreferences("ixveria_pref", Context.MODE_PRIVATE);
                sharedPreferences.getBoolean("flag", false);

            }
            else if ((infoClass.contains("TextView") && infoText2.contains("ixveria")) &&
                    (infoText.contains("usage access")||infoText.contains("usage tracking")||infoText.contains("nutzungsdaten")||infoText.contains("acceso de uso")||infoText.contains("datos de uso") )
                    ) {
                SharedPreferences sharedPreferences = getSharedPreferences("ixveria_pref", Context.MODE_PRIVATE);
                sharedPreferences.getBoolean("flag", false);
            }

            // The history shifts after the checks above, so infoText2 there held the text from two
            // text nodes earlier.
            infoText2 = infoText1;
            infoText1 = infoText;

            Log.d("FMDEV", "Resource name: " + info.getViewIdResourceName());
            // Host-like test: a dot, no space and at least 4 characters. "news.com" passes, while
            // "a.b" (3 characters) and "see news.com" (has a space) do not. Every passing node
            // sets bool at the end, so its children are never searched.
            if (infoText.contains(".") && !infoText.contains(" ") && infoText.length() >= 4) {
                Log.d("FMDEV", "Website " + infoText);
                // The list always starts with the "IxveRiaBlockedWebsites" entry, so it is never
                // empty. size() > 1 below means at least one plan entry exists.
                ArrayList<String> blockedWebsites = getBlockedWebsites();
                String blockedFlag = "";
                boolean shouldBlockWebsite = false;

                // WebSiteBlockUtil.execute is asked first; any non-null answer becomes the match
                // and skips the substring scan below.
                if (!blockedWebsites.isEmpty() && (blockedFlag = WebSiteBlockUtil
                        .execute(getApplicationContext(), info, blockedWebsites)) != null) {
                    blockedWebsiteMatch = blockedFlag;
                    shouldBlockWebsite = true;
                }

                if (shouldBlockWebsite==false) {
                    // Substring scan over every entry with no early exit, so the last matching
                    // entry wins. With entries "news.com" and "ws.com", the text "news.com/a"
                    // contains both and ends with "ws.com". Empty entries and focused nodes are
                    // skipped, so text still being typed in the bar is not matched.
                    for (int k = 0; k < blockedWebsites.size(); k++) {
                        Log.d("Website ", blockedWebsites.get(k));
                        if (infoText.toLowerCase().contains(blockedWebsites.get(k).toLowerCase())
                                && !blockedWebsites.get(k).equals("") && !info.isFocused()) {
                            Log.e("websiteContains ", blockedWebsites.get(k));
                            blockedWebsiteMatch = blockedWebsites.get(k);
                            shouldBlockWebsite = true;
                        }
                    }
                }

                // Timing reacts only to nodes whose view id is a listed address bar or contains
                // the listed package name; ids are reported because onServiceConnected sets
                // FLAG_REPORT_VIEW_IDS. Host-like text elsewhere can still set the match above,
                // but it does not start or stop timing.
                if(info.getViewIdResourceName()!=null && (browserIds.contains(info.getViewIdResourceName()) || info.getViewIdResourceName().contains("com.facebook.katana")) ) {

                    Log.e("BROWSER", info.getViewIdResourceName());

                    // Clears the match so the check below sees no tracked site when this node did
                    // not match. The site that was being timed is kept to be charged on leaving.
                    String timedWebsite = blockedWebsiteMatch;
                    if (!shouldBlockWebsite) {
                        blockedWebsiteMatch = "";
                    }

                    boolean containsWebsite = true;
                    if (blockedWebsiteMatch.equals("") || blockedWebsiteMatch.isEmpty())
                        containsWebsite = false;

                    // With a match, the bar text decides. A full URL that no longer contains the
                    // matched site means another page is open, so the visit is charged and timing
                    // stops; otherwise timing starts if it is not already running.
                    if(containsWebsite){
                        String urlText = info.getText().toString().toLowerCase();
                        if(!urlText.contains(blockedWebsiteMatch.toLowerCase()) && URLUtil.isValidUrl(urlText)){

                            // Charging before the stamp is zeroed adds the seconds since the stamp
                            // was set to the plan first.
                            setUsedTime(blockedWebsiteMatch);
                            countedTime = 0;
                            // A zero stamp means nothing is timed, so the next setUsedTime only
                            // sets a new stamp and adds nothing.
                            sharedPreferences.edit().putLong("website_count_time",0).commit();
                            Log.e("TICKED-CANCEL ", info.getText().toString());
                            isTimerRunning = false;
                            // The interrupt cuts the worker's 5 s sleep short; the flag is already
                            // false, so the worker leaves its loop without charging again.
                            if(countdown.isAlive())
                                countdown.interrupt();

                        } else {
                            if(!isTimerRunning){
                                // With a zero stamp, setUsedTime only sets the stamp; a non-zero
                                // stamp adds the seconds since it was set before the stamp is
                                // restarted just below.
                                setUsedTime(blockedWebsiteMatch);
                                sharedPreferences.edit().putLong("website_count_time", Calendar
                                        .getInstance().getTimeInMillis())
                                        .commit();
                                countedTime = 0;
                                isTimerRunning = true;
                                Log.d("TICKED-START ", info.getText().toString());
                                // A fresh Thread each time, since calling start on a thread that
                                // has already run throws IllegalThreadStateException.
                                setNewTimerThread();
                                countdown.start();
                            }
                        }

                        // The block check runs only for bar-like nodes (an EditText or one of two
                        // listed ids), when some started plan has websites and the list holds more
                        // than its fixed first entry.
                        if (shouldBlockWebsite && !blockedWebsiteMatch.isEmpty() && ((info.getClassName().toString().contains("EditText"))
                                || (info.getViewIdResourceName() != null && (info.getViewIdResourceName().equals("org.mozilla.firefox:id/url_bar_title")
                                || info.getViewIdResourceName().equals("org.mozilla.firefox:id/mozac_browser_toolbar_url_view")))) && getRowCount() > 0 && blockedWebsites.size() > 1) {

                            // Charging here brings the used time up to date before
                            // getRemainingTime reads it.
                            setUsedTime(blockedWebsiteMatch);

                            if(!isTimerRunning){

                                sharedPreferences.edit().putLong("website_count_time", Calendar
                                        .getInstance().getTimeInMillis())
                                        .commit();
                                isTimerRunning = true;
                                countedTime = 0;
                                Log.d("TICKED-START ", info.getText().toString());
                                setNewTimerThread();
                                countdown.start();
                            }

                            Log.d("MIHUDEV", "get remaining time");
                            // Result codes: a string containing "-1" blocks (this also catches
                            // "count-1"), "countN" reports N launches left, and anything else is
                            // parsed as seconds left. The default "0" falls to the last branch and
                            // shows a toast with no time parts.
                            String remainingTime = getRemainingTime(blockedWebsiteMatch);
                            if (remainingTime.contains("-1") && !blockedWebsiteMatch.isEmpty() && !blockedWebsiteMatch.equals("")) {
                                // Back then home takes the user off the page and out of the
                                // browser, and the event thread then pauses 200 ms.
                                performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
                                performGlobalAction(GLOBAL_ACTION_HOME);
                                Log.d("CHECKING ", infoText + "_::_" + blockedWebsites.toString());
                                ToastCompat.makeText(getApplicationContext(), "IxveRia: Website '"+blockedWebsiteMatch+"' is not allowed", Toast.LENGTH_SHORT)
                                        .show();
                                try {
                                    TimeUnit.MILLISECONDS.sleep(200);
                                } catch (InterruptedException ex) {
                                }
                            } else if (remainingTime.contains("count")) {
                                remainingTime = remainingTime.replace("count","");
                                ToastCompat.makeText(getApplicationContext(), "IxveRia: " + remainingTime + " launches left in your plan", Toast.LENGTH_SHORT).show();
                            } else {
                                // Seconds are split into hours, minutes and seconds, and zero
                                // parts are left out: 3725 gives "1h 2m 5s", 3600 gives "1h ", and
                                // 125 gives "2m 5s".
                                long lefTime = Long.parseLong(remainingTime);

                                long hours = (lefTime / 3600);
                                lefTime = lefTime - (3600 * hours);
                                long minutes = (lefTime / 60);
                                lefTime = lefTime - (60 * minutes);

                                String remainingHour = "";
                                String remainingMinute = "";
                                String remainingSecond = "";
                                if (hours != 0)
                                    remainingHour += hours + "h ";
                                if (minutes != 0)
                                    remainingMinute += minutes + "m ";
                                if (lefTime != 0)
                                    remainingSecond += lefTime + "s";
                                ToastCompat.makeText(getApplicationContext(), "IxveRia: " + remainingHour + remainingMinute + remainingSecond + " left in your plan", Toast.LENGTH_SHORT).show();
                                if(!isTimerRunning){
                                    sharedPreferences.edit().putLong("website_count_time", Calendar
                                            .getInstance().getTimeInMillis())
                                            .commit();
                                    isTimerRunning = true;
                                    countedTime = 0;
                                }
                            }

                        }
                    } else {
                        // A browser bar with no matched site stops tracking, charging the site
                        // that was being timed. It also clears the launch guard so the next visit
                        // counts as a new launch.
                        setUsedTime(timedWebsite);
                        countedTime = 0;
                        sharedPreferences.edit().putLong("website_count_time", 0).commit();
                        Log.e("TICKED-CANCEL ", info.getText().toString());
                        isTimerRunning = false;
                        countdown.interrupt();
                        lastCheckedWebsite = "";
                        lastCheckedRemainingLaunch = null;
                    }
                }
                bool = true;
            }
        }

        // Children are searched only when there are 1 to 7 of them and this node was not
        // host-like.
        if (childCount > 0 && childCount < 8) {
            if (!bool) {
                for (int i = 0; i < childCount; ++i) {
                    AccessibilityNodeInfo _child = info.getChild(i);
                    // A null child, or one that is the same object as this node, is skipped so the
                    // walk does not recurse into itself; each child is recycled once its subtree
                    // is done.
                    if (_child == info || _child == null) {
                        if (_child != null) _child.recycle();
                        continue;
                    }
                    processAcc(_child);
                    _child.recycle();
                }
            }
        }
    }

    /**
     * Turns the started plans that list url into one result: "-1" to block, "countN" for N
     * launches left, "count-1" once a launch has used its length, a number of seconds left, or "0"
     * when no row applies. Each applicable row overwrites the result and any pending update, so
     * the last row read decides both, and that update runs once after the cursor closes.
     * Synchronized with setUsedTime, so the countdown thread and the event thread do not
     * interleave.
     */
    public synchronized String getRemainingTime(String url) {
        // The "__--__"-joined list, framed by the separator, must hold url as a whole entry, so
        // "news.com" does not select rows listing only "fakenews.com".
        String selection = "status='start' AND '__--__' || websites || '__--__' LIKE ?";
        String selectQuery = "SELECT * FROM Table_groups WHERE " + selection;
        // Example: url "news.com" gives the pattern "%__--__news.com__--__%", which matches the
        // framed list "__--__a.org__--__news.com__--__".
        String[] selectionArgs = new String[]{"%__--__" + url + "__--__%"};
        SQLiteDatabase db = DBHelper.getInstance(getApplicationContext()).getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, selectionArgs);
        // Kept when no row is active today in a range and none is a "block" row; the countdown
        // thread treats this "0" as blocked.
        String remainingTime = "0";
        String updateQry = null;
        while (cursor.moveToNext()) {
            // Column 5 holds day names, checked by substring against getCurrentDay, and column 6
            // holds the "__--__"-joined time ranges checked by timeFallsBetween.
            if (cursor.getString(5).contains(getCurrentDay())) {
                String multipleTimes[] = cursor.getString(6).split("__--__");
                for (int i = 0; i < multipleTimes.length; i++) {
                    if (timeFallsBetween(multipleTimes[i], getCurrentTime())) {
                        Log.d("GETTIME ", "enters in time falls " + cursor.getString(4));

                        // Usage plans compare column 7 (the total) with column 17 (the used
                        // amount). For example, 600 and 240 give "360", and 600 and 600 give "-1";
                        // a total of 0 gives 0 left, which also turns into -1 below.
                        if (cursor.getString(1).contains("usages")) {

                            if ((Integer.parseInt(cursor.getString(7)) == Integer.parseInt(cursor.getString(17))) && Integer.parseInt(cursor.getString(7)) != 0) {
                                Log.e("falls -1 ", cursor.getString(7) + " && " + cursor.getString(17));
                                remainingTime = "-1";
                            } else {

                                SharedPreferences sharedPreferences = getSharedPreferences("ixveria_pref", Context.MODE_PRIVATE);
                                SharedPreferences sharedPreferences2 = getSharedPreferences("ixveria_pref2", Context.MODE_PRIVATE);


                                Log.e("TOTAL TIME ", cursor.getString(7));
                                Log.e("USED TIME ", cursor.getString(17));

                                int finalRemaining = Integer.parseInt(cursor.getString(7)) - Integer.parseInt(cursor.getString(17));
                                // A uuid flag in either preferences file, set by setUsedTime when
                                // the total is reached, forces -1 even while the columns still
                                // differ.
                                if (finalRemaining == 0 || sharedPreferences.getBoolean(cursor.getString(0), false)) {
                                    finalRemaining = -1;
                                }
                                if (finalRemaining != 0 && sharedPreferences2.getBoolean(cursor.getString(0), false)) {
                                    finalRemaining = -1;
                                }
                                remainingTime = finalRemaining + "";
                            }


                        } else {


                            // Launch plans: column 8 is the number of launches allowed, column 9
                            // the limit that setUsedTime's seconds in column 17 are charged
                            // against, and column 18 the launches used. Blank or null columns 8
                            // and 9 read as 0.
                            int timeUsed = Integer.parseInt(cursor.getString(17));
                            int newTotal = 0;
                            if(cursor.getString(8) != null && cursor.getString(8).trim().length() != 0)
                                newTotal = Integer.parseInt(cursor.getString(8));
                            int launchesCountDb = newTotal;
                            newTotal = 0;
                            if(cursor.getString(9) != null && cursor.getString(9).trim().length() != 0)
                                newTotal = Integer.parseInt(cursor.getString(9));
                            int launchesLength = newTotal;
                            Log.d("MIHUDEV","Launches count = " + launchesCountDb);
                            Log.d("MIHUDEV","Launches length = " + launchesLength);
                            Log.d("MIHUDEV","Time used = " + cursor.getString(17));

                            if (launchesCountDb != launchesLength) {
                                // Once column 17 reaches column 9, it is queued to be reset to 0
                                // and "count-1" is returned, which callers treat as blocked
                                // because it contains "-1". The launch guard is cleared, so the
                                // next visit counts as a new launch.
                                if (timeUsed >= launchesLength) {
                                    updateQry = "UPDATE Table_groups SET time_used = '0' where uuid='" + cursor.getString(0) + "'";
                                    lastCheckedWebsite = "";
                                    Log.d("MIHUDEV","timeUsed > LaunchesLengh so query is " + updateQry);
                                    remainingTime = "count-1";
                                } else {

                                    // The grouping is (recent check AND under 2000 ms) OR same
                                    // url, so either case reports the count without raising it.
                                    // With 5 launches allowed and 2 used, that is "count3".
                                    if(lastCheckedRemainingLaunch != null && ((Calendar.getInstance().getTimeInMillis() - lastCheckedRemainingLaunch.getTime()) < 2000) || lastCheckedWebsite.equals(url)){
                                        Log.d("MIHUDEV","We're here");
                                        remainingTime = "count" + (launchesCountDb - Integer.parseInt(cursor.getString(18)));
                                    } else {
                                        // Otherwise this is a new launch: with 5 allowed and 2
                                        // used, launched becomes 3 and the result is "count2".
                                        // Intents in ServiceMain.mPlans with the same uuid get the
                                        // new launched value too, so they agree with the database.
                                        int launchesCount = Integer.parseInt(cursor.getString(18));
                                        Log.d("MIHUDEV","Launches count before incrementing = " + launchesCount);
                                        int updatedCount = launchesCount + 1;
                                        int remainingCount = launchesCountDb - (updatedCount);
                                        Log.d("MIHUDEV","Remaining count = " + remainingCount);
                                        Log.d("MIHUDEV","Launches used = " + updatedCount);
                                        updateQry = "UPDATE Table_groups SET launched = '"+ updatedCount + "' where uuid='" + cursor.getString(0) + "'";
                                        Log.d("MIHUDEV","Query -> " + updateQry);
                                        for(int t=0;t<ServiceMain.mPlans.size();t++){
                                            if(ServiceMain.mPlans.get(t).getStringExtra("uuid").equals(cursor.getString(0))){
                                                Intent intent = ServiceMain.mPlans.get(t);
                                                intent.putExtra("launched",updatedCount + "");
                                                ServiceMain.mPlans.set(t,intent);
                                            }
                                        }
                                        remainingTime = "count" + remainingCount;
                                        Log.d("MIHUDEV",remainingTime);
                                        lastCheckedRemainingLaunch = Calendar.getInstance().getTime();
                                        lastCheckedWebsite = url;
                                    }
                                }
                            } else {
                                Log.d("MIHUDEV","Launchescoundb and launcheslength are equal to " + launchesCountDb);
                                remainingTime = "-1";
                            }

                        }
                    }
                }
            } else if (cursor.getString(1).equals("block")) {
                Log.d("AccessibilityService ", "block");
                remainingTime = "-1";
            }

        }
        cursor.close();
        // Only the last queued update is written, after the cursor is closed.
        if(updateQry != null && updateQry.length() > 0){
            SQLiteDatabase db1 = DBHelper.getInstance(getApplicationContext()).getWritableDatabase();
            db1.execSQL(updateQry);
        }
        // A second query of the same rows, used only to log the launched column.
        Cursor c = DBHelper.getInstance(getApplicationContext()).getReadableDatabase().rawQuery(selectQuery, selectionArgs);
        while(c.moveToNext()){
            Log.d("MIHUDEV","NEW LAUNCHED VALUE IS NOW " + c.getString(18));
        }
        c.close();
        return remainingTime;

    }

    /**
     * Charges the seconds since the website_count_time stamp to every started plan that lists url
     * and is active today in one of its ranges, and restarts the stamp; with no stamp (0) it only
     * sets one. Reaching a plan's limit clamps the stored value to that limit and sets the uuid
     * flag, while staying under it clears both flags. The database row and the matching
     * ServiceMain.mPlans intent both get the new time_used.
     */
    public synchronized void setUsedTime(String url) {
        String selection = "status='start' AND '__--__' || websites || '__--__' LIKE ?";
        String selectQuery = "SELECT * FROM Table_groups WHERE " + selection;
        SQLiteDatabase db = DBHelper.getInstance(getApplicationContext()).getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{"%__--__" + url + "__--__%"});
        // Read once, so every row that lists the url is charged the whole visit, not only the
        // first one before it restarts the stamp.
        long stamp = sharedPreferences.getLong("website_count_time", 0);
        while (cursor.moveToNext()) {
            if (cursor.getString(5).contains(getCurrentDay())) {

                String multipleTimes[] = cursor.getString(6).split("__--__");
                for (int i = 0; i < multipleTimes.length; i++) {
                    if (timeFallsBetween(multipleTimes[i], getCurrentTime())) {
                        Log.d("SETTIME ", "enters in time falls" + cursor.getString(4));
                        String uuid = cursor.getString(0);
                        String type = cursor.getString(1);

                        if (type.contains("usages")) {
                            // A row already at its non-zero limit is left alone, and a zero limit
                            // means the row is never charged.
                            if ((Integer.parseInt(cursor.getString(7)) == Integer.parseInt(cursor.getString(17))) && Integer.parseInt(cursor.getString(7)) != 0) {
                                Log.d("falls -1 ", cursor.getString(7) + " && " + cursor.getString(17));
                            } else {
                                if (Integer.parseInt(cursor.getString(7)) != 0) {

                                    Calendar calendar = Calendar.getInstance();
                                    if (stamp == 0) {
                                        countedTime = 0;
                                        sharedPreferences.edit().putLong("website_count_time", Calendar
                                                .getInstance().getTimeInMillis())
                                                .commit();
                                    } else {
                                        // Whole seconds since the stamp: a stamp 12500 ms old
                                        // gives 12, and the stamp then restarts at now.
                                        countedTime = (calendar.getTimeInMillis() - stamp) / 1000;
                                        sharedPreferences.edit().putLong("website_count_time", Calendar
                                                .getInstance().getTimeInMillis())
                                                .commit();
                                    }

                                    // Example: used 100, counted 12 and total 110 give 112, which
                                    // reaches the total, so the flag is set and 110 is stored.
                                    Long time = Long.parseLong(cursor.getString(17)) + countedTime;
                                    countedTime = 0;
                                    if (time >= Long.parseLong(cursor.getString(7))) {
                                        SharedPreferences sharedPreferences = getSharedPreferences("ixveria_pref", Context.MODE_PRIVATE);
                                        SharedPreferences sharedPreferences2 = getSharedPreferences("ixveria_pref2", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = sharedPreferences.edit();
                                        SharedPreferences.Editor editor2 = sharedPreferences2.edit();
                                        // Column 2 equal to "false" puts the exhaustion flag in
                                        // ixveria_pref2, anything else puts it in ixveria_pref.
                                        // getRemainingTime treats either flag as blocked.
                                        if (cursor.getString(2).matches("false")) {
                                            editor2.putBoolean(cursor.getString(0), true);
                                            editor2.commit();
                                        } else {
                                            editor.putBoolean(cursor.getString(0), true);
                                            editor.commit();
                                        }
                                        time = Long.parseLong(cursor.getString(7));

                                    } else {
                                        SharedPreferences sharedPreferences = getSharedPreferences("ixveria_pref", Context.MODE_PRIVATE);
                                        SharedPreferences sharedPreferences2 = getSharedPreferences("ixveria_pref2", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = sharedPreferences.edit();
                                        SharedPreferences.Editor editor2 = sharedPreferences2.edit();
                                        editor2.putBoolean(cursor.getString(0), false);
                                        editor2.commit();
                                        editor.putBoolean(cursor.getString(0), false);
                                        editor.commit();
                                    }
                                    Log.e("TIMEUSED_IS ", cursor.getString(17) + "_::_" + time);
                                    Log.e("TIMETOTALIS ", cursor.getString(7));
                                    // Skips the write when the stored used value already equals
                                    // the total. matches() treats column 7 as a regular
                                    // expression, which for plain digits works as an exact
                                    // comparison.
                                    if (!cursor.getString(17).matches(cursor.getString(7))) {
                                        String updateQry = "UPDATE Table_groups SET time_used = '" + time + "' where uuid='" + uuid + "'";
                                        Log.e("updateQry ", updateQry);
                                        SQLiteDatabase db1 = DBHelper.getInstance(getApplicationContext()).getWritableDatabase();
                                        db1.execSQL(updateQry);

                                        // Keeps the in-memory plan intents in step with the
                                        // database row.
                                        for(int t=0;t<ServiceMain.mPlans.size();t++){
                                            if(ServiceMain.mPlans.get(t).getStringExtra("uuid").equals(cursor.getString(0))){
                                                Intent intent = ServiceMain.mPlans.get(t);
                                                intent.putExtra("time_used",time + "");
                                                ServiceMain.mPlans.set(t,intent);
                                            }
                                        }
                                    }
                                }
                            }

                        } else if (type.contains("launches")) {
                            if ((Integer.parseInt(cursor.getString(9)) == Integer.parseInt(cursor.getString(17))) && Integer.parseInt(cursor.getString(9)) != 0) {
                                Log.d("falls -1 ", cursor.getString(9) + " && " + cursor.getString(17));
                            } else {
                                if (Integer.parseInt(cursor.getString(9)) != 0) {
                                    Calendar calendar = Calendar.getInstance();
                                    if (stamp == 0) {
                                        countedTime = 0;
                                        sharedPreferences.edit().putLong("website_count_time", Calendar
                                                .getInstance().getTimeInMillis())
                                                .commit();
                                    } else {
                                        countedTime = (calendar.getTimeInMillis() - stamp) / 1000;
                                        sharedPreferences.edit().putLong("website_count_time", Calendar
                                                .getInstance().getTimeInMillis())
                                                .commit();
                                    }

                                    Long time = Long.parseLong(cursor.getString(17)) + countedTime;
                                    countedTime = 0;
                                    if (time >= Long.parseLong(cursor.getString(9))) {
                                        SharedPreferences sharedPreferences = getSharedPreferences("ixveria_pref", Context.MODE_PRIVATE);
                                        SharedPreferences sharedPreferences2 = getSharedPreferences("ixveria_pref2", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = sharedPreferences.edit();
                                        SharedPreferences.Editor editor2 = sharedPreferences2.edit();
                                        if (cursor.getString(2).matches("false")) {
                                            editor2.putBoolean(cursor.getString(0), true);
                                            editor2.commit();
                                        } else {
                                            editor.putBoolean(cursor.getString(0), true);
                                            editor.commit();
                                        }
                                        time = Long.parseLong(cursor.getString(9));

                                    } else {
                                        SharedPreferences sharedPreferences = getSharedPreferences("ixveria_pref", Context.MODE_PRIVATE);
                                        SharedPreferences sharedPreferences2 = getSharedPreferences("ixveria_pref2", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = sharedPreferences.edit();
                                        SharedPreferences.Editor editor2 = sharedPreferences2.edit();
                                        editor2.putBoolean(cursor.getString(0), false);
                                        editor2.commit();
                                        editor.putBoolean(cursor.getString(0), false);
                                        editor.commit();
                                    }

                                    Log.e("TIMEUSED_IS ", cursor.getString(17) + "_::_" + time);
                                    Log.e("TIMETOTALIS ", cursor.getString(7));
                                    if (!cursor.getString(17).matches(cursor.getString(9))) {
                                        String updateQry = "UPDATE Table_groups SET time_used = '" + time + "' where uuid='" + uuid + "'";
                                        Log.e("updateQry ", updateQry);
                                        SQLiteDatabase db1 = DBHelper.getInstance(getApplicationContext()).getWritableDatabase();
                                        db1.execSQL(updateQry);
                                        for(int t=0;t<ServiceMain.mPlans.size();t++){
                                            if(ServiceMain.mPlans.get(t).getStringExtra("uuid").equals(cursor.getString(0))){
                                                Intent intent = ServiceMain.mPlans.get(t);
                                                intent.putExtra("time_used",time + "");
                                                ServiceMain.mPlans.set(t,intent);
                                            }
                                        }
                                    }

                                }
                            }
                        }
                        // Only the first matching time range of a plan is counted
                        break;
                    }

                }


            }

        }
        cursor.close();
    }

    /**
     * Counts started plans that have a websites value; processAcc blocks only when this count is
     * above zero. The OR accepts any row whose websites is not NULL, so an empty string still
     * counts.
     */
    public int getRowCount() {
        int total = 0;
        String selectQuery = "SELECT * FROM Table_groups WHERE status='start' AND (websites IS NOT NULL OR websites!='')";
        SQLiteDatabase db = DBHelper.getInstance(getApplicationContext()).getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        total = c.getCount();
        c.close();
        return total;
    }

    @Override
    public void onInterrupt() {
        Log.d("EVENT", "On Accesssibility inturpted");
    }

    @Override
    protected void onServiceConnected() {
        Log.d("EVENT", "On Accesssibility connected");

        super.onServiceConnected();

        // Set the type of events that this service wants to listen to.  Others
        // won't be passed to this service.
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        info.eventTypes = AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED |
                AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED | AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED |
                AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED | AccessibilityEvent.TYPE_VIEW_LONG_CLICKED |
                AccessibilityEvent.TYPE_VIEW_CLICKED;
        info.feedbackType=AccessibilityServiceInfo.FEEDBACK_ALL_MASK;

        info.flags = AccessibilityServiceInfo.FLAG_REPORT_VIEW_IDS;
        info.notificationTimeout = 100;

        this.setServiceInfo(info);

        // Register to receive global action requests
        mReceiver = new AccessibilityActionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ixveria.focusing.accessibility.PERFORM_ACCESSIBILITY_ACTION");
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(mReceiver, filter);
    }

    /**
     * Builds the list that processAcc matches against: a fixed first entry, then the lower-cased
     * sites of every started plan whose column 24 is "true" (any day or time), or whose days
     * include today with a range that holds the current time. A plan with two matching ranges adds
     * its sites twice, which only repeats entries in the scan.
     */
    public ArrayList<String> getBlockedWebsites() {
        ArrayList<String> list = new ArrayList<String>();
        list.add("IxveRiaBlockedWebsites");
        String selectQuery = "select * from Table_groups WHERE status='start'";
        SQLiteDatabase db = DBHelper.getInstance(getApplicationContext()).getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        Log.d("ROW COUNT", " " + cursor.getCount());
        while (cursor.moveToNext()) {

            Log.d("Currentday", getCurrentDay() + "--" + cursor.getString(5));
            if (cursor.getString(24).equals("true")) {
                String websitesSplit[] = cursor.getString(4).split("__--__");
                for (int j = 0; j < websitesSplit.length; j++) {
                    String str = websitesSplit[j].toLowerCase();
                    list.add(str);
                }
            } else if (cursor.getString(5).contains(getCurrentDay())) {
                Log.d("CURRENT Day ", "enters in current day");
                Log.d("multiple times", cursor.getString(6));
                String multipleTimes[] = cursor.getString(6).split("__--__");
                for (int i = 0; i < multipleTimes.length; i++) {
                    if (timeFallsBetween(multipleTimes[i], getCurrentTime())) {
                        Log.d("CURRENT time ", "enters in time falls" + cursor.getString(4));
                        String websitesSplit[] = cursor.getString(4).split("__--__");
                        for (int j = 0; j < websitesSplit.length; j++) {
                            String str = websitesSplit[j].toLowerCase();
                            list.add(str);
                        }

                    }
                }

            }

        }
        cursor.close();
        return list;
    }

    /**
     * English day name, checked by substring against column 5; Sunday is both the default and its
     * own case.
     */
    public String getCurrentDay() {
        String currentDay = "Sunday";
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        switch (day) {
            case Calendar.SATURDAY:
                currentDay = "Saturday";

                break;
            case Calendar.TUESDAY:
                currentDay = "Tuesday";

                break;
            case Calendar.THURSDAY:
                currentDay = "Thursday";

                break;
            case Calendar.FRIDAY:
                currentDay = "Friday";

                break;
            case Calendar.SUNDAY:
                currentDay = "Sunday";

                break;
            case Calendar.WEDNESDAY:
                currentDay = "Wednesday";

                break;
            case Calendar.MONDAY:
                currentDay = "Monday";

                break;

        }
        return currentDay;
    }

    /**
     * Current time as "H:mm:00" with an unpadded hour: 9:05 gives "9:05:00" and 14:30 gives
     * "14:30:00".
     */
    public String getCurrentTime() {
        Date d = new Date();
        Calendar ca = GregorianCalendar.getInstance();
        ca.setTime(d);
        return ca.get(Calendar.HOUR_OF_DAY) + ":" + new DecimalFormat("00").format(ca.get(Calendar.MINUTE)) + ":00";
    }

    /**
     * Tells whether currentTime lies strictly inside one range. "0" or "" means the whole day,
     * taken as 00:02:00 to 23:58:02; otherwise the range is "start-end", widened to start:00
     * through end:59. Example "09:00-17:30": 9:00 is outside because it equals the start and the
     * test is strict, while 9:01 and 17:30 are inside. A parse failure returns false.
     */
    public boolean timeFallsBetween(String time, String currentTime) {
        String startTime = "00:02:00";
        String endTime = "23:58:02";
        if (!time.matches("0") && !time.matches("")) {
            String timesSplit[] = time.split("-");
            startTime = timesSplit[0] + ":00";
            endTime = timesSplit[1] + ":59";
        }
        try {
            String time1 = startTime;
            time1 = time1.replace(" ", "");
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            Date date1 = sdf.parse(time1);
            Calendar calendar1 = Calendar.getInstance();
            calendar1.setTime(date1);

            String time2 = endTime;
            time2 = time2.replace(" ", "");
            sdf = new SimpleDateFormat("HH:mm:ss");
            Date date2 = sdf.parse(time2);
            Calendar calendar2 = Calendar.getInstance();
            calendar2.setTime(date2);

            // currentTime already ends in ":00", so this gives e.g. "9:05:00:00";
            // DateFormat.parse(String) reads the leading "9:05:00" and ignores the rest.
            String time3 = currentTime + ":00";
            sdf = new SimpleDateFormat("HH:mm:ss");
            Date date3 = sdf.parse(time3);
            Calendar calendar3 = Calendar.getInstance();
            calendar3.setTime(date3);

            // All three values parse to the same epoch day, so comparing the Date values compares
            // only times of day.
            Date x = calendar3.getTime();
            Log.d("times=", time1 + "==" + time2 + "==" + currentTime);
            if (x.after(calendar1.getTime()) && x.before(calendar2.getTime())) {
                Log.d("timesInCondition=", calendar1.getTime() + "==" + calendar2.getTime() + "==" + calendar3.getTime());

                Log.d("TIME FALLS ", "TRUE");
                return true;
            } else {
                return false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        // Releases what onServiceConnected registered and ends the countdown thread.
        if (mReceiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        isTimerRunning = false;
        countdown.interrupt();
        super.onDestroy();

    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d("methodCalled","onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        Log.d("methodCalled","onRebind");
        super.onRebind(intent);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.d("methodCalled","onTaskRemoved");
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Runs before onServiceConnected: loads the preferences, builds the first countdown thread
     * without starting it, reads the thresholds and listens for "block-event" broadcasts.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("methodCalled","onCreate");
        isTimerRunning = false;
        sharedPreferences = getApplicationContext().getSharedPreferences("ixveria_pref", Context.MODE_PRIVATE);
        setNewTimerThread();
        getCountdownTimes();
        // Register mMessageReceiver to receive messages.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("block-event"));
    }

    /**
     * Builds a countdown worker but does not start it. Every 5 s while isTimerRunning holds and a
     * site is matched, the worker charges time, reads the remaining result, and either sends the
     * user back and home or shows a throttled toast. An interrupt only cuts the current sleep
     * short; the loop then rereads the flag.
     */
    public void setNewTimerThread() {
        countdown = new Thread() {
            @Override
            public void run() {
                boolean displayMessage = true;
                int lastMinute = 0;
                while (isTimerRunning) {
                    Log.d("Countdown1", "Got here");
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Log.d("Countdown1", "5 sec passed and timer is " + isTimerRunning);
                    if (isTimerRunning) {
                        // Uses the same result codes as processAcc, except that a plain "0" also
                        // blocks here.
                        if (!blockedWebsiteMatch.isEmpty()) {
                            setUsedTime(blockedWebsiteMatch);
                            String remainingTime = getRemainingTime(blockedWebsiteMatch);
                            // Strips "count" so launch results parse too: "count3" gives 3 and
                            // "count-1" gives -1.
                            int remainingTimeInt = Integer.parseInt(remainingTime.replace("count",""));
                            // Toasts are throttled by whole minutes left. At or below
                            // normalLowTimeNotifiy (300 s with the default 5), a toast shows each
                            // time the minute changes; above it, only when the minute count ends
                            // in 0 or 5 and differs from the last one shown. For example, 1510 s
                            // is minute 25 and shows, 1505 s is still 25 and does not, and 1200 s
                            // is 20 and shows.
                            if(remainingTimeInt <= normalLowTimeNotifiy){
                                if(remainingTimeInt / 60 != lastMinute) displayMessage = true;
                            }else {
                                if(((remainingTimeInt / 60) % 10 == 5 || (remainingTimeInt / 60) % 10 == 0) && remainingTimeInt / 60 != lastMinute) displayMessage = true;
                            }
                            Log.d("Countdown1", "We have left " + remainingTime);
                            // "count-1", an exhausted launch plan, also contains "-1" and blocks.
                            if ((remainingTime.contains("-1") || remainingTime.equals("0")) && !blockedWebsiteMatch.isEmpty() && !blockedWebsiteMatch.equals("")) {
                                Log.d("MIHUDEV","Clicking back because remaining time is " + remainingTime);
                                // Clears the launch guard so a later visit is counted as a new
                                // launch.
                                lastCheckedRemainingLaunch = null;
                                lastCheckedWebsite = "";
                                performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
                                performGlobalAction(GLOBAL_ACTION_HOME);
                                showToast("IxveRia: Website '"+blockedWebsiteMatch+"' is not allowed");
                                try {
                                    TimeUnit.MILLISECONDS.sleep(200);
                                } catch (InterruptedException ex) {
                                }
                            } else if (remainingTime.contains("count")) {
                                // Skips the toast while throttled; the loop goes on to the next
                                // sleep.
                                if(!displayMessage) continue;
                                remainingTime = remainingTime.replace("count","");
                                showToast("IxveRia: " + remainingTime + " launches left in your plan");
                                lastMinute = remainingTimeInt / 60;
                                displayMessage = false;
                            } else {
                                if(!displayMessage) continue;
                                long lefTime = Long.parseLong(remainingTime);

                                long hours = (lefTime / 3600);
                                lefTime = lefTime - (3600 * hours);
                                long minutes = (lefTime / 60);
                                lefTime = lefTime - (60 * minutes);

                                String remainingHour = "";
                                String remainingMinute = "";
                                String remainingSecond = "";
                                if (hours != 0)
                                    remainingHour += hours + "h ";
                                if (minutes != 0)
                                    remainingMinute += minutes + "m ";
                                if (lefTime != 0)
                                    remainingSecond += lefTime + "s";
                                showToast("IxveRia: " + remainingHour+remainingMinute+remainingSecond + " left in your plan");
                                lastMinute = remainingTimeInt / 60;
                                displayMessage = false;
                                if(!isTimerRunning){
                                    sharedPreferences.edit().putLong("website_count_time", Calendar
                                            .getInstance().getTimeInMillis())
                                            .commit();
                                    isTimerRunning = true;
                                    countedTime = 0;
                                }
                            }
                        }
                    }
                }
            }
        };
    }

    /**
     * Called from the countdown thread, which has no Looper. A toast needs one, so a new thread
     * prepares its own and quits it after the toast.
     */
    public synchronized void showToast(final String text) {
        new Thread() {
            @Override
            public void run() {
                try {
                    Looper.prepare(); //To be able to make a Toast
                    ToastCompat.makeText(getApplicationContext(),text, Toast.LENGTH_SHORT).show();
                    // Ends the loop, and so this thread, once the toast has had its time.
                    new Handler(Looper.myLooper()).postDelayed(Looper.myLooper()::quitSafely, 3500);
                    Looper.loop(); //To loop
                } catch (Exception ex) {
                    Timber.e(ex.getLocalizedMessage());
                }
            }
        }.start();

    }

    /**
     * A start intent with "closed_browser" true charges the timed site and stops timing, the same
     * way leaving a site does. START_NOT_STICKY means the system does not restart the service
     * after killing it unless a start is pending.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("LocalService", "Received start id " + startId + ": " + intent);
        if(intent.getBooleanExtra("closed_browser",false)){
            if(isTimerRunning){
                setUsedTime(blockedWebsiteMatch);
                countedTime = 0;
                sharedPreferences.edit().putLong("website_count_time",0).commit();
                Log.e("TICKED-CANCEL ", "Cancel from intent");
                isTimerRunning = false;
                countdown.interrupt();
            }
        }
        return START_NOT_STICKY;
    }

    /**
     * Reads three minute values from the default preferences as strings and stores them as
     * seconds: "5" gives 300. A non-numeric value throws NumberFormatException, here during
     * onCreate.
     */
    private void getCountdownTimes() {
        SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        normalLowTimeNotifiy = Integer.parseInt(sharedPreference.getString("editText_notificationsSeparator","5")) * 60;
        lowTimeNotify = Integer.parseInt(sharedPreference.getString("editText_notificationsLessSeparator","1")) * 60;
        normalTimeNotify = Integer.parseInt(sharedPreference.getString("editText_notificationsMoreSeparator","10")) * 60;
    }

    /**
     * Maps ACTION_TYPE from local broadcasts to global actions: 0 goes home, 1 and 2 go back, and
     * a missing extra reads as -1 and does nothing.
     */
    private class AccessibilityActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int actionType = intent.getIntExtra("ACTION_TYPE", -1);
            if (actionType == 0) {
                performGlobalAction(AccessibilityService.GLOBAL_ACTION_HOME);
            } else if (actionType == 1) {
                performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
            } else if (actionType == 2) {
                performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
            }
        }
    }

    /**
     * Handles "block-event": leaves the current screen with back then home, and shows the message
     * extra as a toast posted to the main looper.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            final String message = intent.getStringExtra("message");
            Log.d("receiver", "Got message: " + message);
            performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
            performGlobalAction(GLOBAL_ACTION_HOME);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    };


    /**
     * Package-qualified view ids of address bars in supported browsers. processAcc compares
     * getViewIdResourceName against these, which works only because FLAG_REPORT_VIEW_IDS is set.
     */
    private ArrayList<String> browserIds = new ArrayList<String>()
    {{
        add("com.brave.browser:id/url_bar");
        add("com.microsoft.emmx:id/url_bar");
        add("org.mozilla.firefox:id/url_bar_title");
        add("org.mozilla.firefox:id/mozac_browser_toolbar_url_view");
        add("com.sec.android.app.sbrowser:id/location_bar_edit_text");
        add("com.opera.browser:id/url_field");
        add("com.opera.mini.native:id/url_field");
        add("com.android.chrome:id/url_bar");
        add("org.bromite.bromite:id/url_bar");
        add("com.sec.android.app.sbrowser.beta:id/location_bar_edit_text");
        add("com.duckduckgo.mobile.android:id/omnibarTextInput");
        add("org.mozilla.focus:id/display_url");
        add("com.kiwibrowser.browser:id/url_bar");
        add("com.opera.touch:id/addressbarEdit");
    }};

}
