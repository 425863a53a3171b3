/*
 * Tests the plan lifecycle from the home screen: the OptionsActivity wizard and editor, the
 * SummaryActivity start/stop screen, the password dialog and the long-press menu. Activities
 * started for a result do not run on their own. Each test takes the intent from MainActivity's
 * shadow, builds the target activity with it, and hands the result back through receiveResult, so
 * home reacts only after that call. Plans come either from walking the wizard page by page or from
 * storePlanAndReopenHome, which writes the row directly and builds a fresh MainActivity to load
 * it.
 */
package com.ixveria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import java.util.Calendar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.ixveria.android.Activities.MainActivity;
import com.ixveria.android.Activities.OptionsActivity;
import com.ixveria.android.Activities.SummaryActivity;
import com.ixveria.android.Utils.DBHelper;
import com.ixveria.android.Utils.ServiceMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;


/** The plan wizard, the summary with start/stop, and remove or copy. */
@RunWith(RobolectricTestRunner.class)
public class PlansTest {
    /**
     * The one app installed in setup. The wizard's app list therefore has a single entry, and
     * after picking it this package name is what the apps column holds.
     */
    static final String GAME = "com.example.game";
    private final Context context = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @Before
    public void openHome() throws Exception {
        TestSupport.grantHome(context);
        TestSupport.installApp(context, GAME, "Game");
        // Later tests may replace main through storePlanAndReopenHome.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Makes a quick-focus plan in the wizard, opened from home's FAB, and hands it back. */
    private void createPlanInWizard(String name, String password) {
        main.findViewById(R.id.buttonAppendGroup).performClick();
        // The same intent builds the wizard and later goes back to receiveResult, which pairs the
        // result with home's pending request.
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        ActivityController<OptionsActivity> controller = Robolectric.buildActivity(OptionsActivity.class, started).setup();
        OptionsActivity options = controller.get();
        ViewPager pager = options.findViewById(R.id.pager);

        ListView apps = pager.findViewById(R.id.mainListUsages);
        // The app list fills asynchronously, so settle waits until the installed app is listed
        // before row 0 is clicked.
        TestSupport.settle(() -> apps.getAdapter().getCount() == 1);
        apps.performItemClick(null, 0, 0);
        // Each step asserts the page it lands on. On this path the wizard skips pages 4 and 6, so
        // the indexes jump from 3 to 5 to 7.
        next(options, 1);
        EditText website = pager.getChildAt(1).findViewById(R.id.editText);
        website.setText("example.com");
        next(options, 2);
        next(options, 3);
        ((NumberPicker) options.findViewById(R.id.numberPicker4)).setValue(30);
        next(options, 5);
        next(options, 7);
        ((EditText) options.findViewById(R.id.editText)).setText(name);
        // Null leaves the plan unprotected. A password first selects the second radio button, then
        // fills the field.
        if (password != null) {
            options.findViewById(R.id.radioButton2).performClick();
            ((EditText) options.findViewById(R.id.editText2)).setText(password);
        }
        options.findViewById(R.id.buttonNext).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // On the last page the next button finishes the wizard instead of turning a page.
        assertTrue(options.isFinishing());
        // Hands the wizard's result intent to home as if the activity had returned it. The checks
        // on the table and the plans list come after this.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, shadowOf(options).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void next(OptionsActivity options, int expectedPage) {
        options.findViewById(R.id.buttonNext).performClick();
        // Drains the looper so the posted page change has landed before the current page is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(expectedPage, ((ViewPager) options.findViewById(R.id.pager)).getCurrentItem());
    }

    private Cursor plans() {
        // Tests read these columns by position, 0 to 6, so their order matters.
        return DBHelper.getInstance(context).getReadableDatabase().rawQuery(
                "SELECT name, apps, websites, quickFocus, quickFocusTime, status, uuid FROM Table_groups", null);
    }

    @Test
    public void wizardSavesAPlanToTheTableAndThePlansTab() {
        createPlanInWizard("Focus", null);
        Cursor c = plans();
        assertTrue(c.moveToFirst());
        assertEquals("Focus", c.getString(0));
        assertEquals(GAME, c.getString(1));
        assertEquals("example.com", c.getString(2));
        // Quick focus and its time are stored as text, not as a boolean and an integer.
        assertEquals("true", c.getString(3));
        assertEquals("30", c.getString(4));
        assertEquals(1, ((ListView) main.findViewById(R.id.mainListGroups)).getAdapter().getCount());
    }

    private String status(String name) {
        return TestSupport.column(context, name, "status");
    }

    /** Stores a plan as the wizard does, with the given columns changed, and opens home anew to show it. */
    private void storePlanAndReopenHome(String name, String quickFocus, String... columnsAndValues) {
        // The row starts with an all-day interval and quick focus as given. A null quickFocus
        // leaves that column without a value.
        EnforcementTest.insertPlan(context, name, "block", quickFocus, "00:00 - 23:59", "", "0", "0", "false");
        // Arguments come in column/value pairs, and an odd count throws at the missing value. The
        // column name goes into the SQL text, while the value and plan name are bound.
        for (int i = 0; i < columnsAndValues.length; i += 2)
            DBHelper.getInstance(context).getWritableDatabase().execSQL("UPDATE Table_groups SET " + columnsAndValues[i]
                    + " = ? WHERE name = ?", new Object[]{columnsAndValues[i + 1], name});
        // A fresh MainActivity is built so the rows written directly are loaded into its list.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private android.view.View planRow(int position) {
        ListView list = main.findViewById(R.id.mainListGroups);
        // getView builds the row for that position with the listeners the adapter sets, without
        // depending on the list having laid out its children.
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Returns the first EditText in depth-first child order, or null if the tree has none.
     */
    private static EditText findEditText(android.view.View view) {
        if (view instanceof EditText)
            return (EditText) view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void summaryStartsAPlanAndAProtectedOneNeedsItsPasswordToStop() {
        createPlanInWizard("Locked", "secret");
        planRow(0).performClick();
        Intent summaryIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(SummaryActivity.class.getName(), summaryIntent.getComponent().getClassName());
        SummaryActivity summary = Robolectric.buildActivity(SummaryActivity.class, summaryIntent).setup().get();
        // A quick focus plan runs from its saving; the summary offers to stop it.
        assertEquals("start", status("Locked"));
        // Because a quick-focus plan runs once saved, the summary's button reads "Stop".
        assertEquals("Stop", ((android.widget.Button) summary.findViewById(R.id.buttonStart)).getText().toString());
        summary.findViewById(R.id.buttonStart).performClick();
        shadowOf(main).receiveResult(summaryIntent, Activity.RESULT_OK, shadowOf(summary).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("stop", status("Locked"));
        // Starting from the row's icon needs no password.
        planRow(0).findViewById(R.id.imageViewStart).performClick();
        assertEquals("start", status("Locked"));

        // The worker marks the new running plan active and tells home to refresh: a refresh that
        // reaches this receiver, registered after home's, has reached home too.
        boolean[] homeSawActive = {false};
        // Registered after home's receiver, so when this one sees the refresh, home has already
        // handled it too.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                homeSawActive[0] = "true".equals(TestSupport.column(context, "Locked", "active"));
            }
        }, new IntentFilter("SERVICE_UPDATE"));
        // Starts the worker with one command, using start id 1. The worker marks the running plan
        // active.
        ServiceController<ServiceMain> worker = Robolectric.buildService(ServiceMain.class).create().startCommand(0, 1);
        TestSupport.settle(() -> homeSawActive[0]);
        // With the plan active, the icon asks for the password instead of stopping at once.
        planRow(0).findViewById(R.id.imageViewStart).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = findEditText(dialog.getWindow().getDecorView());
        input.setText("wrong");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A wrong password keeps the dialog open and the plan started.
        assertTrue(dialog.isShowing());
        assertEquals("start", status("Locked"));
        input.setText("secret");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The right password closes the dialog and stops the plan without any further looper run.
        assertFalse(dialog.isShowing());
        assertEquals("stop", status("Locked"));
        // Ends the worker so it does not keep running past this test.
        worker.destroy();
    }

    @Test
    public void inactiveProtectionRetryShowsNewCharactersOfTheInactiveLength() throws Exception {
        // Only the stored inactive length is changed. The retry message's second line must have
        // exactly that many characters, here 6.
        storePlanAndReopenHome("Guarded", "true", "inactive_passwordLength", "6");
        planRow(0).findViewById(R.id.imageViewStart).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        findEditText(dialog.getWindow().getDecorView()).setText("wrong");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        String[] message = shadowOf(dialog).getMessage().toString().split("\n");
        assertEquals("Try again:", message[0]);
        assertEquals(6, message[1].length());
    }

    @Test
    public void startOnAnExpiredPlanOpensTheEditorOnItsStoredDates() throws Exception {
        // Dates are stored as year:month:day:hour:minute text. A plan marked 'ended' is reopened
        // in the editor instead of being started.
        storePlanAndReopenHome("Old", "false", "status", "ended", "startFrom", "2031:2:1:0:0", "endOn", "2031:5:15:0:0");
        planRow(0).findViewById(R.id.imageViewStart).performClick();
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(OptionsActivity.class.getName(), started.getComponent().getClassName());
        OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class, started).setup().get();
        ((ViewPager) options.findViewById(R.id.pager)).setCurrentItem(8);
        shadowOf(Looper.getMainLooper()).idle();
        next(options, 9);
        options.findViewById(R.id.buttonNext).performClick();
        assertEquals("2031:2:1:0:0", shadowOf(options).getResultIntent().getStringExtra("startFrom"));
        assertEquals("2031:5:15:0:0", shadowOf(options).getResultIntent().getStringExtra("endOn"));

        // A new plan's days are today, whatever the picker's own default is, and so are the days
        // of a plan whose dates hold the zeroed marker of a stopped, started or ended plan.
        main.findViewById(R.id.buttonAppendGroup).performClick();
        Calendar today = Calendar.getInstance();
        // Calendar.MONTH counts from zero, so in June the month part is 5 and the hour and minute
        // parts are 0.
        String date = today.get(Calendar.YEAR) + ":" + today.get(Calendar.MONTH) + ":" + today.get(Calendar.DAY_OF_MONTH) + ":0:0";
        ((Intent) started.getParcelableExtra("data")).putExtra("startFrom", "0:0:0:0:0").putExtra("endOn", "0:0:0:0:0");
        for (Intent plan : new Intent[] {shadowOf(main).getNextStartedActivityForResult().intent, started}) {
            OptionsActivity fresh = Robolectric.buildActivity(OptionsActivity.class, plan).setup().get();
            ((ViewPager) fresh.findViewById(R.id.pager)).setCurrentItem(8);
            shadowOf(Looper.getMainLooper()).idle();
            next(fresh, 9);
            assertEquals(date, fresh.getAdapterPage().generateIntent().getStringExtra("startFrom"));
            assertEquals(date, fresh.getAdapterPage().generateIntent().getStringExtra("endOn"));
        }
    }

    @Test
    public void summaryOfAPlanWithNoQuickFocusValueStartsIt() {
        // Passing null as quickFocus stores the plan with no quick-focus value, and status is set
        // to 'stop'.
        storePlanAndReopenHome("Plain", null, "status", "stop");
        planRow(0).performClick();
        Intent summaryIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        SummaryActivity summary = Robolectric.buildActivity(SummaryActivity.class, summaryIntent).setup().get();
        summary.findViewById(R.id.buttonStart).performClick();
        assertTrue(summary.isFinishing());
        // The summary does not start the plan itself. It finishes and reports "start" to home
        // through result_code.
        assertEquals("start", shadowOf(summary).getResultIntent().getStringExtra("result_code"));
    }

    private static void pickRange(OptionsActivity options, int fromHour, int toHour) {
        // Runs the looper first so the time sheet, tagged "TAG", is attached before its pickers
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        android.view.View sheet = options.getSupportFragmentManager().findFragmentByTag("TAG").requireView();
        ((android.widget.TimePicker) sheet.findViewById(R.id.startTimePicker)).setHour(fromHour);
        ((android.widget.TimePicker) sheet.findViewById(R.id.endTimePicker)).setHour(toHour);
        sheet.findViewById(R.id.btnSetTimeRange).performClick();
    }

    @Test
    public void editorAppendsAfterAnEditStepsBackToPage5sTitleAndAsksBeforeLeaving() throws Exception {
        storePlanAndReopenHome("Old", "false", "status", "ended");
        planRow(0).findViewById(R.id.imageViewStart).performClick();
        OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        ViewPager pager = options.findViewById(R.id.pager);
        pager.setCurrentItem(4);
        shadowOf(Looper.getMainLooper()).idle();
        ListView intervals = pager.findViewById(R.id.mainListGroups);
        // An edit that keeps the interval as it was, then a new one from the add button.
        intervals.getAdapter().getView(0, null, intervals).performClick();
        // Re-picks the first interval as 0 to 23, the all-day range it was stored with, so editing
        // it leaves it unchanged.
        pickRange(options, 0, 23);
        pager.findViewById(R.id.buttonAppendGroup).performClick();
        pickRange(options, 5, 6);
        assertEquals(2, intervals.getAdapter().getCount());
        // The added interval is appended after the edited one, with its start hour written in two
        // digits.
        assertEquals("05:", ((String) intervals.getAdapter().getItem(1)).substring(0, 3));

        // A block plan skips page 6: stepping back from 7 lands on 5 under page 5's title.
        pager.setCurrentItem(7);
        shadowOf(Looper.getMainLooper()).idle();
        options.findViewById(R.id.buttonPrevious).performClick();
        // A block plan has no page 6, so stepping back from 7 lands on 5, and the toolbar must
        // show page 5's title.
        assertEquals(5, pager.getCurrentItem());
        assertEquals("Choose Focus Mode", ((android.widget.TextView) options.findViewById(R.id.toolbarText)).getText().toString());

        // Back does not finish right away. It raises a warning, and the neutral button is the one
        // that leaves.
        options.onBackPressed();
        assertFalse(options.isFinishing());
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Warning", shadowOf(warning).getTitle().toString());
        warning.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(options.isFinishing());
    }

    @Test
    public void longPressRemovesOrCopiesAPlan() {
        createPlanInWizard("Focus", null);
        planRow(0).performLongClick();
        // Item 1 of the long-press list copies the plan. The copy is stored with status 'copied'.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Sorting by status puts 'copied' before the original's status, so the first row is the
        // copy.
        Cursor c = DBHelper.getInstance(context).getReadableDatabase().rawQuery("SELECT status FROM Table_groups ORDER BY status", null);
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals("copied", c.getString(0));

        planRow(0).performLongClick();
        // Item 0 removes a plan, after the positive button confirms. One row is left in both the
        // table and the list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, DBHelper.getInstance(context).getReadableDatabase().rawQuery("SELECT uuid FROM Table_groups", null).getCount());
        assertEquals(1, ((ListView) main.findViewById(R.id.mainListGroups)).getAdapter().getCount());
    }

    @Test
    public void wizardDraftSurvivesRecreationAndItsPagesWorkOn() {
        main.findViewById(R.id.buttonAppendGroup).performClick();
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        ActivityController<OptionsActivity> controller = Robolectric.buildActivity(OptionsActivity.class, started).setup();
        next(controller.get(), 1);
        ((EditText) ((ViewPager) controller.get().findViewById(R.id.pager)).getChildAt(1).findViewById(R.id.editText)).setText("example.com");
        next(controller.get(), 2);
        // Recreates the wizard mid-draft on page 2. The website typed on page 1 must still reach
        // the generated intent.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        OptionsActivity options = controller.get();
        assertTrue(options.getAdapterPage().generateIntent().getStringArrayListExtra("websites").contains("example.com"));
        next(options, 3);
        ((NumberPicker) options.findViewById(R.id.numberPicker4)).setValue(30);
        next(options, 5);
        next(options, 7);
        ((EditText) options.findViewById(R.id.editText)).setText("Turned");
        options.findViewById(R.id.buttonNext).performClick();
        // The name typed on page 7 after recreation comes back in the result's "name" extra.
        assertEquals("Turned", shadowOf(options).getResultIntent().getStringExtra("name"));
    }
}
