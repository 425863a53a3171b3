/*
 * Robolectric tests for the usage history on the activity tab, and for moving an app into and out
 * of the exclusions. Rows go straight into Table_main. Each row holds underscore-joined lists of
 * dates, seconds used and launch counts, matched by position. Setup opens MainActivity and uses
 * the two date buttons to pick a range from ten days ago to today, so the chat row from forty days
 * back falls outside it. The checks read the list adapter's rows and the isExclusion column.
 */
package com.ixveria.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.ixveria.android.Activities.ExclusionsActivity;
import com.ixveria.android.Activities.MainActivity;
import com.ixveria.android.Utils.DBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Locale;

/** Usage history between two dates, and exclusions. */
@RunWith(RobolectricTestRunner.class)
public class ActivityTabTest {
    private static final String GAME = "com.example.game";
    private final Context context = RuntimeEnvironment.getApplication();
    private MainActivity main;

    /**
     * Builds the zero-padded month/day/year text that the days lists hold. Calendar months start
     * at zero, hence the +1.
     */
    private static String daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, -days);
        return String.format(Locale.US, "%02d/%02d/%d", c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.YEAR));
    }

    /**
     * Writes directly into the table. isExclusion is stored as text, which exclusion() later reads
     * back as "true" or "false".
     */
    private void record(String name, String days, String durations, String launches) {
        ContentValues v = new ContentValues();
        v.put("name", name);
        v.put("days", days);
        v.put("durations", durations);
        v.put("launches", launches);
        v.put("isExclusion", "false");
        DBHelper.getInstance(context).getWritableDatabase().insert("Table_main", null, v);
    }

    /** Sets one end of the range through the date button's picker. */
    private void pickDate(int buttonId, int daysAgo) {
        main.findViewById(buttonId).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, -daysAgo);
        // updateDate takes Calendar's zero-based month as it is, unlike daysAgo, which adds one
        // for display.
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the button's click and any queued list refresh finish before
        // the caller reads the list.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ListView history() {
        return main.findViewById(R.id.mainListUsages);
    }

    @Before
    public void openActivityTab() throws Exception {
        TestSupport.grantHome(context);
        TestSupport.installApp(context, GAME, "Game");
        // Yesterday has empty fields, which count as nothing.
        record(GAME, daysAgo(5) + "_" + daysAgo(2) + "_" + daysAgo(1), "100_50_", "2_1_");
        record("com.example.chat", daysAgo(40), "30", "1");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Date1 sets the start of the range and Date2 the end, as the narrowing step in the first
        // test shows.
        pickDate(R.id.buttonDate1, 10);
        pickDate(R.id.buttonDate2, 0);
    }

    @Test
    public void historyListsOnlyUsageBetweenTheDates() {
        // Only the game is left. It sums 100 + 50 = 150 seconds, shown as 2 minutes 30 seconds,
        // and 2 + 1 = 3 launches. The chat row is outside the range.
        assertEquals(1, history().getAdapter().getCount());
        android.view.View row = history().getAdapter().getView(0, null, history());
        assertEquals("Game", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("Time used: 2 minutes 30 seconds", ((TextView) row.findViewById(R.id.duration)).getText().toString());
        assertEquals("Launches: 3 times", ((TextView) row.findViewById(R.id.launches)).getText().toString());

        // Moving the start to three days ago drops the entry from five days ago, leaving only the
        // 50 seconds from two days ago.
        pickDate(R.id.buttonDate1, 3);
        android.view.View narrowed = history().getAdapter().getView(0, null, history());
        assertEquals("Time used: 50 seconds", ((TextView) narrowed.findViewById(R.id.duration)).getText().toString());
    }

    private String exclusion() {
        Cursor c = DBHelper.getInstance(context).getReadableDatabase().rawQuery(
                "SELECT isExclusion FROM Table_main WHERE name = ?", new String[]{GAME});
        // The game has a single row, so the first row is the only one.
        c.moveToFirst();
        return c.getString(0);
    }

    @Test
    public void exclusionsAreAddedFromHistoryAndRemovedOnTheirScreen() {
        // Clicking a history row opens a dialog whose neutral button marks the app as excluded,
        // which also takes it out of the history.
        history().getAdapter().getView(0, null, history()).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("true", exclusion());
        assertEquals(0, history().getAdapter().getCount());

        main.findViewById(R.id.buttonOpenExclusions).performClick();
        // The button's intent is replayed into a new ExclusionsActivity, because Robolectric does
        // not start the next activity by itself.
        Intent open = shadowOf(main).getNextStartedActivity();
        ExclusionsActivity exclusions = Robolectric.buildActivity(ExclusionsActivity.class, open).setup().get();
        ListView list = exclusions.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        // On the exclusions screen the same neutral button clears the flag and removes the row
        // from that list.
        list.getAdapter().getView(0, null, list).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("false", exclusion());
        assertEquals(0, list.getAdapter().getCount());
    }
}
