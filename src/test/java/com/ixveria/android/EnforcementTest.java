/*
 * Robolectric tests of enforcement. They cover ServiceMain acting on the foreground app and
 * switching plans, MyAccessibilityService blocking websites and guarding against tampering, and
 * NotificationBlockerService cancelling notifications. insertPlan writes plans straight into
 * Table_groups with today's weekday, so the day check passes whenever the tests run. The
 * accessibility service is connected by calling its protected onServiceConnected. Results are read
 * from the global actions performed, the toasts shown, Table_groups columns and the static
 * ServiceMain.mPlans list. Because the services work on other threads, several checks pass a
 * condition to TestSupport.settle instead of asserting at once.
 */
package com.ixveria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Application;
import android.app.Notification;
import android.app.usage.UsageStatsManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.service.notification.StatusBarNotification;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.ixveria.android.Activities.TamperProtectionActivity;
import com.ixveria.android.Utils.DBHelper;
import com.ixveria.android.Utils.FunctionsFormat;
import com.ixveria.android.Utils.MyAccessibilityService;
import com.ixveria.android.Utils.NotificationBlockerService;
import com.ixveria.android.Utils.ServiceMain;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityRecord;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

import java.util.Calendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** The usage worker, website blocking, tamper protection and notification blocking. */
@RunWith(RobolectricTestRunner.class)
public class EnforcementTest {
    private static final String GAME = "com.example.game";
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * These are kept so stopServices can destroy whatever a test started. Each stays null when a
     * test does not start that service.
     */
    private ServiceController<ServiceMain> worker;
    private ServiceController<MyAccessibilityService> accessibility;

    @Before
    public void setUp() throws Exception {
        TestSupport.forgetStaticState();
        TestSupport.installApp(context, GAME, "Game");
    }

    @After
    public void stopServices() {
        if (worker != null)
            worker.destroy();
        if (accessibility != null)
            // Ends the website countdown thread, as ServiceMain does when the browser closes.
            accessibility.withIntent(new Intent().putExtra("closed_browser", true)).startCommand(0, 2).destroy();
    }

    /** Stores a plan row as the wizard does; times and days hold "__--__"-joined lists. */
    static void insertPlan(Context context, String name, String type, String quickFocus, String times, String websites, String timeAllowed, String timeUsed, String active) {
        ContentValues v = new ContentValues();
        v.put("uuid", name);
        v.put("name", name);
        v.put("type", type);
        v.put("usagesType", "true");
        v.put("apps", GAME);
        v.put("websites", websites);
        // Today's weekday, so the plan applies on whatever day the test runs.
        v.put("days", FunctionsFormat.getCurrentWeekday());
        v.put("times", times);
        v.put("timeAllowed", timeAllowed);
        v.put("time_used", timeUsed);
        v.put("launchesCount", "0");
        v.put("launchesLength", "0");
        v.put("launchesBreaks", "0");
        v.put("launched", "0");
        v.put("break_used", "0");
        v.put("lastDay", String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_YEAR)));
        v.put("password", "");
        v.put("passwordLength", "0");
        v.put("inactive_password", "");
        v.put("inactive_passwordLength", "0");
        v.put("forceMode", "false");
        v.put("inactive_forceMode", "false");
        v.put("startFrom", "0:0:0:0:0");
        v.put("endOn", "-1");
        v.put("status", "start");
        v.put("quickFocus", quickFocus);
        v.put("quickFocusTime", "0");
        v.put("active", active);
        DBHelper.getInstance(context).getWritableDatabase().insert("Table_groups", null, v);
    }

    private MyAccessibilityService connectAccessibilityService() throws Exception {
        accessibility = Robolectric.buildService(MyAccessibilityService.class).create();
        // onServiceConnected is protected in AccessibilityService, so it is called reflectively to
        // run the setup the system would run on binding.
        java.lang.reflect.Method connected = AccessibilityService.class.getDeclaredMethod("onServiceConnected");
        connected.setAccessible(true);
        connected.invoke(accessibility.get());
        return accessibility.get();
    }

    private static AccessibilityEvent event(int type, AccessibilityNodeInfo source, String packageName, String text) {
        AccessibilityEvent event = AccessibilityEvent.obtain(type);
        event.setPackageName(packageName);
        if (text != null)
            event.getText().add(text);
        if (source != null)
            ((ShadowAccessibilityRecord) Shadow.extract(event)).setSourceNode(source);
        return event;
    }

    /** Usage stats in which the game is the app used last, just now. */
    private void gameInForeground() {
        long now = System.currentTimeMillis();
        // A daily entry whose last use is now, first stamped a minute earlier, so the game is the
        // app used most recently.
        shadowOf(context.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                UsageStatsBuilder.newBuilder().setPackageName(GAME).setFirstTimeStamp(now - 60_000)
                        .setLastTimeStamp(now).setLastTimeUsed(now).build());
    }

    /** Chrome's address bar showing the address. */
    private static AccessibilityNodeInfo urlBar(String address) {
        // A single node outside any window tree, given to events directly as their source.
        AccessibilityNodeInfo bar = AccessibilityNodeInfo.obtain();
        bar.setClassName("android.widget.EditText");
        bar.setViewIdResourceName("com.android.chrome:id/url_bar");
        bar.setText(address);
        return bar;
    }

    @Test
    public void workerBlocksTheForegroundAppOfARunningPlan() throws Exception {
        insertPlan(context, "No games", "block", "true", "", "", "0", "0", "true");
        gameInForeground();
        MyAccessibilityService service = connectAccessibilityService();
        // startCommand(0, 1) sends an empty start command with start id 1.
        worker = Robolectric.buildService(ServiceMain.class).create().startCommand(0, 1);
        TestSupport.settle(() -> shadowOf(service).getGlobalActionsPerformed().contains(AccessibilityService.GLOBAL_ACTION_HOME));
        // The worker performs both back and home, with back first.
        assertEquals(AccessibilityService.GLOBAL_ACTION_BACK, (int) shadowOf(service).getGlobalActionsPerformed().get(0));
        assertTrue(ShadowToast.showedToast("IxveRia: Not allowed No games"));
    }

    @Test
    public void workerSwitchesPlansActiveByTimeRange() {
        // An hour twelve hours away from now, for example 15 at 3 AM. Later's one-minute range
        // therefore cannot contain the current time.
        int later = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 12) % 24;
        insertPlan(context, "Now", "block", "false", "00:00 - 23:59", "", "0", "0", "false");
        insertPlan(context, "Later", "block", "false", String.format(Locale.US, "%02d:00 - %02d:01", later, later), "", "0", "0", "true");
        worker = Robolectric.buildService(ServiceMain.class).create().startCommand(0, 1);
        // Now's all-day range makes it active, and Later's range makes it inactive. Each is the
        // reverse of how it was stored.
        TestSupport.settle(() -> "true".equals(TestSupport.column(context, "Now", "active")) && "false".equals(TestSupport.column(context, "Later", "active")));
    }

    @Test
    public void usedUpWebsiteIsLeftAndAnUnlistedOneIsNot() throws Exception {
        // Entered with its scheme, so only the address matching, not a plain substring test, finds it.
        insertPlan(context, "News", "usages", "false", "00:00 - 23:59", "https://news.example", "60", "60", "true");
        MyAccessibilityService service = connectAccessibilityService();

        AccessibilityNodeInfo other = urlBar("other.example/page");
        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED, other, "com.android.chrome", null));
        // A site the plan does not list leaves no global action.
        assertTrue(shadowOf(service).getGlobalActionsPerformed().isEmpty());

        AccessibilityNodeInfo bar = urlBar("www.news.example/today");
        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED, bar, "com.android.chrome", null));
        assertTrue(shadowOf(service).getGlobalActionsPerformed().contains(AccessibilityService.GLOBAL_ACTION_BACK));
        assertTrue(ShadowToast.showedToast("IxveRia: Website 'https://news.example' is not allowed"));
    }

    @Test
    public void leavingATimedSiteChargesEachPlanThatListsItOnly() throws Exception {
        insertPlan(context, "Alpha", "usages", "false", "00:00 - 23:59", "", "600", "0", "true");
        insertPlan(context, "News", "usages", "false", "00:00 - 23:59", "news.example", "600", "0", "true");
        insertPlan(context, "Also", "usages", "false", "00:00 - 23:59", "news.example", "600", "0", "true");
        MyAccessibilityService service = connectAccessibilityService();
        for (String address : new String[]{"news.example/today", "other.example/page"}) {
            AccessibilityNodeInfo bar = urlBar(address);
            service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED, bar, "com.android.chrome", null));
            // Five seconds on the page, as the timing stamp sees it.
            context.getSharedPreferences("ixveria_pref", Context.MODE_PRIVATE).edit()
                    .putLong("website_count_time", System.currentTimeMillis() - 5_000).commit();
        }
        // Moving to the second address leaves the news site and charges its five seconds to both
        // plans that list it. Alpha lists no websites and stays at 0.
        assertEquals("0", TestSupport.column(context, "Alpha", "time_used"));
        assertEquals("5", TestSupport.column(context, "News", "time_used"));
        assertEquals("5", TestSupport.column(context, "Also", "time_used"));
    }

    @Test
    public void countdownLeavesASiteOnceItsLaunchTimeIsUsedUp() throws Exception {
        insertPlan(context, "Short", "launches", "false", "00:00 - 23:59", "news.example", "0", "0", "true");
        DBHelper.getInstance(context).getWritableDatabase().execSQL(
                "UPDATE Table_groups SET launchesCount = '5', launchesLength = '3' WHERE name = 'Short'");
        MyAccessibilityService service = connectAccessibilityService();
        AccessibilityNodeInfo bar = urlBar("news.example/today");
        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED, bar, "com.android.chrome", null));
        // The first visit uses one of the five launches, hence 4 left, and the site is not left at
        // once.
        assertTrue(ShadowToast.showedToast("IxveRia: 4 launches left in your plan"));
        assertTrue(shadowOf(service).getGlobalActionsPerformed().isEmpty());
        // The countdown charges the visit every five seconds.
        Thread.sleep(4_000);
        TestSupport.settle(() -> ShadowToast.showedToast("IxveRia: Website 'news.example' is not allowed"));
        // Once the launch is used up, the site is left with back.
        assertTrue(shadowOf(service).getGlobalActionsPerformed().contains(AccessibilityService.GLOBAL_ACTION_BACK));
    }

    private static Intent plan(String name) {
        // Loops over a snapshot array rather than the live list, which the worker's thread also
        // changes.
        for (Intent plan : ServiceMain.mPlans.toArray(new Intent[0]))
            if (name.equals(plan.getStringExtra("name")))
                return plan;
        return null;
    }

    @Test
    public void returnToAnAppCountsALaunchOnlyWithItsPlansOwnMessageAndAPauseEndsWithTheWorker() throws Exception {
        insertPlan(context, "Usage", "usages", "true", "", "", "600", "0", "true");
        insertPlan(context, "Launch", "launches", "true", "", "", "0", "5", "true");
        DBHelper.getInstance(context).getWritableDatabase().execSQL(
                "UPDATE Table_groups SET launchesLength = '600' WHERE name = 'Launch'");
        gameInForeground();
        worker = Robolectric.buildService(ServiceMain.class).create().startCommand(0, 1);
        // Mid-launch, so the return starts a new session with no launches-left message of its own.
        TestSupport.settle(() -> plan("Launch") != null && "0".equals(plan("Launch").getStringExtra("time_used")));
        // m_thread is a private static field, so it is read reflectively to join the worker's
        // thread after destroy.
        java.lang.reflect.Field field = ServiceMain.class.getDeclaredField("m_thread");
        field.setAccessible(true);
        Thread thread = (Thread) field.get(null);
        // Destroyed during the two-second pause that follows the return. The preference write just
        // before the pause drops an interrupt, as Android's own waits do, so it is let finish first.
        Thread.sleep(300);
        worker.destroy();
        worker = null;
        // The timeout keeps the test from hanging. A thread still alive fails the assertion below
        // instead.
        thread.join(3_000);
        assertFalse(thread.isAlive());
        // The usage plan counts the return as a launch. The launch plan stays at 0 because its own
        // session was still going on.
        assertEquals("1", plan("Usage").getStringExtra("launched"));
        assertEquals("0", plan("Launch").getStringExtra("launched"));
    }

    @Test
    public void dateAndTimeClickOpensTamperProtection() throws Exception {
        MyAccessibilityService service = connectAccessibilityService();
        // A click on Date and time in Settings counts as tampering. The tamper protection screen
        // opens, and home is performed because goBack is false.
        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_VIEW_CLICKED, null, "com.android.settings", "Date and time"));
        TestSupport.settle(() -> shadowOf(context).peekNextStartedActivity() != null);
        assertEquals(TamperProtectionActivity.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(service).getGlobalActionsPerformed().contains(AccessibilityService.GLOBAL_ACTION_HOME));

        String launcherLabel = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        // A long click on the app's own label in the launcher is answered with back.
        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_VIEW_LONG_CLICKED, null, "com.android.launcher", launcherLabel));
        TestSupport.settle(() -> shadowOf(service).getGlobalActionsPerformed().contains(AccessibilityService.GLOBAL_ACTION_BACK));
    }

    @Test
    public void topOfTheHourTickForgetsHourlyUsedUpFlags() {
        // Hourly is set so the tick has a flag to forget. The check expects the whole file to be
        // empty.
        context.getSharedPreferences("ixveria_pref2", Context.MODE_PRIVATE).edit().putBoolean("Hourly", true).commit();
        worker = Robolectric.buildService(ServiceMain.class).create();
        TimeZone zone = TimeZone.getDefault();
        try {
            // A zone in which it is now half a minute past the hour.
            TimeZone.setDefault(new SimpleTimeZone(30_000 - (int) (System.currentTimeMillis() % 3_600_000), "Tick"));
            context.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
            shadowOf(android.os.Looper.getMainLooper()).idle();
        } finally {
            // Restored in finally so later tests run in the real zone.
            TimeZone.setDefault(zone);
        }
        assertTrue(context.getSharedPreferences("ixveria_pref2", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    @Test
    public void usedUpPlanCancelsItsAppsNotificationsOnly() {
        Intent plan = new Intent();
        plan.putStringArrayListExtra("apps", new java.util.ArrayList<>(java.util.List.of(GAME)));
        plan.putExtra("active", "true");
        plan.putExtra("type", "usages");
        plan.putExtra("timeAllowed", "60");
        plan.putExtra("time_used", "60");
        // Added straight to mPlans. A usages plan with 60 of 60 seconds used counts as used up for
        // its app.
        ServiceMain.mPlans.add(plan);

        NotificationBlockerService service = Robolectric.buildService(NotificationBlockerService.class).create().get();
        // Called by hand, as the system would after binding the listener.
        service.onListenerConnected();
        Notification notification = new Notification.Builder(context, "c").setContentTitle("hi").build();
        for (String pkg : new String[]{GAME, "com.example.chat"})
            shadowOf(service).addActiveNotification(new StatusBarNotification(pkg, pkg, 1, null, 0, 0, 0, notification,
                    android.os.Process.myUserHandle(), 0));
        for (StatusBarNotification sbn : service.getActiveNotifications())
            service.onNotificationPosted(sbn);
        StatusBarNotification[] left = service.getActiveNotifications();
        assertEquals(1, left.length);
        assertEquals("com.example.chat", left[0].getPackageName());
    }
}
