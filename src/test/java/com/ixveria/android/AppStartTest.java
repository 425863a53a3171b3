/*
 * Robolectric tests of what the user meets at start. The launcher shows the accessibility check
 * screen until the accessibility service is enabled, then moves on to MainActivity. MainActivity
 * shows either the usage-access gate, or its two tabs and starts the services. One test opens home
 * on a hand-made database at schema version 6 and checks that the later plan columns exist
 * afterwards. Static state is forgotten before each test so that one test's plans and flags do not
 * reach the next.
 */
package com.ixveria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.ixveria.android.Activities.AccessibilityCheckActivity;
import com.ixveria.android.Activities.MainActivity;
import com.ixveria.android.Utils.DBHelper;
import com.ixveria.android.Utils.MyAccessibilityService;
import com.ixveria.android.Utils.ServiceMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The launcher's check screen, and home with and without usage access. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void forgetEarlierTests() throws Exception {
        TestSupport.forgetStaticState();
    }

    @Test
    public void launcherShowsTheCheckScreenUntilTheServiceIsOn() throws Exception {
        assertTrue(context instanceof IxveRiaApplication);
        Activity activity = LaunchApp.launch(context);
        assertTrue(activity instanceof AccessibilityCheckActivity);
        assertNotNull(activity.findViewById(R.id.take_me_there));
        // The check screen shows a feedback alert at once. Its message is compared against the
        // string resource, not a literal.
        assertEquals(context.getString(R.string.app_feedback_text),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        activity.findViewById(R.id.take_me_there).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // The activity is not finished, so coming back from settings lands on the check screen
        // again.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void launcherOpensWhenTheAppHasNoMetaDataAtAll() throws Exception {
        // This removes the whole metaData bundle, so the launch path must cope with a null bundle,
        // not only a missing key.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData = null;
        assertTrue(LaunchApp.launch(context) instanceof AccessibilityCheckActivity);
    }

    @Test
    public void homeOnAVersion6DatabaseGainsEveryLaterPlanColumn() {
        // The old database is built before DBHelper opens it. It has only a bare Table_groups at
        // version 6, so opening it goes through the upgrade steps.
        context.getDatabasePath(DBHelper.DB_NAME).getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(DBHelper.DB_NAME), null);
        old.execSQL("CREATE TABLE Table_groups (uuid TEXT)");
        old.setVersion(6);
        old.close();
        TestSupport.enableAccessibilityService(context);
        TestSupport.setUsageAccess(context, AppOpsManager.MODE_ALLOWED);
        Robolectric.buildActivity(MainActivity.class).setup();
        // The query throws if any listed column is missing, so running without an error is the
        // assertion.
        DBHelper.getInstance(context).getReadableDatabase().rawQuery(
                "SELECT quickFocus, inactive_password, inactive_passwordLength, inactive_forceMode, active FROM Table_groups", null).close();
    }

    @Test
    public void launcherMovesOnToHomeWhenTheServiceIsOn() throws Exception {
        TestSupport.enableAccessibilityService(context);
        Activity activity = LaunchApp.launch(context);
        // With the service on, the launcher finishes itself and hands over to MainActivity.
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeShowsTheUsageAccessGateWithoutAccess() {
        TestSupport.enableAccessibilityService(context);
        TestSupport.setUsageAccess(context, AppOpsManager.MODE_DEFAULT);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.pager).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button).getVisibility());
        activity.findViewById(R.id.button).performClick();
        Intent next;
        // The click can start other activities first. The loop drains the queue until the usage
        // access settings intent appears or the queue is empty.
        do {
            next = shadowOf(activity).getNextStartedActivity();
        } while (next != null && !Settings.ACTION_USAGE_ACCESS_SETTINGS.equals(next.getAction()));
        assertNotNull(next);
        // Without usage access, no service may be started.
        assertTrue(shadowOf(activity.getApplication()).getNextStartedService() == null);
    }

    @Test
    public void homeShowsBothTabsAndStartsTheServicesWithAccess() {
        TestSupport.enableAccessibilityService(context);
        TestSupport.setUsageAccess(context, AppOpsManager.MODE_ALLOWED);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.button).getVisibility());
        // Page titles are compared with English literals, so the test relies on the default
        // locale's strings.
        assertEquals("Plans", pager.getAdapter().getPageTitle(0));
        assertEquals("Activity", pager.getAdapter().getPageTitle(1));
        assertNotNull(activity.findViewById(R.id.mainListGroups));
        // Started services come out of the queue in start order: ServiceMain first, then the
        // accessibility service.
        assertEquals(ServiceMain.class.getName(), shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
        assertEquals(MyAccessibilityService.class.getName(), shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
        activity.findViewById(R.id.buttonAppendGroup).performClick();
        // The add button starts the options screen for a result. Its class is compared by name.
        assertEquals("com.ixveria.android.Activities.OptionsActivity",
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
