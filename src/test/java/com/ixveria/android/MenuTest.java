/*
 * Drives home's options menu under Robolectric against the database reached through DBHelper.
 * Before each test, openHome grants home access, stores two plans with the same settings, stops
 * the one named "Idle", and opens MainActivity. Each test then clicks menu items and checks the
 * dialogs, the rows of Table_groups and the intents home starts. status and planCount read the
 * table directly, so the checks see what the activity wrote. The emergency-stop test takes today's
 * code from the bundled spreadsheet by day of year, so its result follows the device clock.
 */
package com.ixveria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixveria.android.Activities.MainActivity;
import com.ixveria.android.Activities.SettingsActivity;
import com.ixveria.android.Utils.DBHelper;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.util.Calendar;

/** The options menu and the emergency stop. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    /**
     * The test and the activity share this application context, so they read and write the same
     * database and preferences.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @Before
    public void openHome() throws Exception {
        TestSupport.grantHome(context);
        // Both plans are stored alike, and "Running" keeps the 'start' status that the
        // emergency-stop test checks first. Only "Idle" is changed below.
        EnforcementTest.insertPlan(context, "Running", "block", "true", "", "", "0", "0", "true");
        EnforcementTest.insertPlan(context, "Idle", "block", "true", "", "", "0", "0", "true");
        DBHelper.getInstance(context).getWritableDatabase().execSQL("UPDATE Table_groups SET status = 'stop' WHERE name = 'Idle'");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work MainActivity posted while starting, so its plan list is loaded before any
        // menu click.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String status(String name) {
        Cursor c = DBHelper.getInstance(context).getReadableDatabase().rawQuery(
                "SELECT status FROM Table_groups WHERE name = ?", new String[]{name});
        // Returns null when no plan has that name. If names repeat, only the first row counts.
        return c.moveToFirst() ? c.getString(0) : null;
    }

    private int planCount() {
        // Counts every row, whatever its status.
        return DBHelper.getInstance(context).getReadableDatabase().rawQuery("SELECT uuid FROM Table_groups", null).getCount();
    }

    @Test
    public void removeAllIsRefusedWhileAPlanRunsAndClearsPlansOtherwise() {
        // The first click comes while "Running" is started, so home refuses with an alert and
        // leaves both rows.
        shadowOf(main).clickMenuItem(R.id.action_removeAll);
        assertEquals("Can't clear items while any plan is enabled!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(2, planCount());

        // Stops every plan behind home's back, then sends the same local "SERVICE_UPDATE" refresh
        // so home reloads before the second click.
        DBHelper.getInstance(context).getWritableDatabase().execSQL("UPDATE Table_groups SET status = 'stop'");
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("SERVICE_UPDATE"));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(main).clickMenuItem(R.id.action_removeAll);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Clear all plans?", shadowOf(confirm).getTitle().toString());
        // On this confirmation it is the neutral button that clears the plans.
        confirm.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, planCount());
    }

    private static String todaysCode() throws Exception {
        // The workbook path is relative, so it resolves against the directory the tests run from.
        try (XSSFWorkbook book = new XSSFWorkbook(new FileInputStream("src/main/assets/EmergencyCodes-Android.xlsx"))) {
            int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
            // Rows are indexed by day of year, and the first cell must repeat that index. For
            // example, day 45 reads row 45, whose first cell must hold 45. The code is in the
            // second cell.
            assertEquals(day, (int) book.getSheetAt(0).getRow(day).getCell(0).getNumericCellValue());
            return book.getSheetAt(0).getRow(day).getCell(1).getStringCellValue();
        }
    }

    @Test
    public void emergencyStopNeedsTodaysCodeAndStopsEveryRunningPlan() throws Exception {
        // Sets the stored "flag" so the test can show that a successful reset clears it.
        context.getSharedPreferences("ixveria_pref", Context.MODE_PRIVATE).edit().putBoolean("flag", true).commit();
        shadowOf(main).clickMenuItem(R.id.action_resetAll);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("emergencyStopDialog");
        EditText code = dialog.requireView().findViewById(R.id.editText);

        code.setText("WRONG");
        dialog.requireView().findViewById(R.id.ok_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A wrong code keeps the dialog open and leaves the running plan started.
        assertTrue(dialog.getDialog().isShowing());
        assertEquals("start", status("Running"));

        code.setText(todaysCode());
        dialog.requireView().findViewById(R.id.ok_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The right code stops the running plan, leaves the already stopped one at 'stop', clears
        // the flag and shows a toast.
        assertEquals("stop", status("Running"));
        assertEquals("stop", status("Idle"));
        assertFalse(context.getSharedPreferences("ixveria_pref", Context.MODE_PRIVATE).getBoolean("flag", true));
        assertTrue(ShadowToast.showedToast("Reset Successfully"));
    }

    @Test
    public void menuOpensSettingsTheWebsiteAndAbout() {
        shadowOf(main).clickMenuItem(R.id.action_settings);
        // getNextStartedActivity takes each intent off the queue, so each check sees only the
        // intent its own click started.
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.action_downloadupdate);
        assertEquals("https://brightdesk.example/android/", shadowOf(main).getNextStartedActivity().getDataString());
        shadowOf(main).clickMenuItem(R.id.action_sharewebsite);
        // Sharing goes through a chooser intent, not straight to a target app.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
        shadowOf(main).clickMenuItem(R.id.action_about);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Version: 1.0"));
    }
}
