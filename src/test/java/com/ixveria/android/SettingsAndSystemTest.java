/*
 * Robolectric tests that drive the settings screen, the boot broadcast, the password unlock
 * screen, the device-admin receiver, the time-range screen, the home screen's daily alarm and
 * Timber logging, then check what each one starts, stores, shows or writes. Helpers open the
 * settings fragment, send the boot broadcast and type into a new unlock screen. Several asserts
 * take entries from Robolectric's queues of started services and activities in turn, so their
 * order follows the order of the starts.
 */
package com.ixveria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TimePicker;

import com.ixveria.android.Activities.ClocksActivity;
import com.ixveria.android.Activities.MainActivity;
import com.ixveria.android.Activities.PasswordActivity;
import com.ixveria.android.Activities.SettingsActivity;
import com.ixveria.android.Utils.MyAccessibilityService;
import com.ixveria.android.Utils.SampleDAR;
import com.ixveria.android.Utils.ServiceMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import me.pelvanex.bottomsheettimepicker.MyBottomSheetTimeRangePicker;
import timber.log.Timber;

/** Settings, boot, device admin, unlock, time range, update reminder, file log. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndSystemTest {
    /**
     * The application Robolectric builds for each test; the broadcasts, shared preferences and
     * started-intent queues checked below all belong to it.
     */
    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Static fields outlive a single test in the same JVM, so without this reset a test could
        // see plans or a database helper left by an earlier one.
        TestSupport.forgetStaticState();
    }

    private PreferenceFragment openSettings() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Runs the work posted to the main looper during setup before the settings fragment is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The cast and the later findPreference calls fail if no PreferenceFragment sits in that
        // container.
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.settings_container);
    }

    /**
     * Idling after the broadcast lets the receivers run before the caller inspects what was
     * started.
     */
    private void boot() {
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each call builds a new unlock activity and only sets the field's text, pressing nothing, so
     * the isFinishing checks that follow rely on the screen reacting to the text itself.
     */
    private Activity typePassword(String text) {
        Activity unlock = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        ((EditText) unlock.findViewById(R.id.password)).setText(text);
        return unlock;
    }

    @Test
    public void settingsChangeWhatBootAndTheUnlockScreenRead() {
        PreferenceFragment prefs = openSettings();
        ((SwitchPreference) prefs.findPreference("switch_start_with_system")).setChecked(false);
        // With start-with-system off, boot must start neither a service nor an activity;
        // getNextStartedService and getNextStartedActivity return null on an empty queue.
        boot();
        assertNull(shadowOf(context).getNextStartedService());
        assertNull(shadowOf(context).getNextStartedActivity());

        ((SwitchPreference) prefs.findPreference("switch_start_with_system")).setChecked(true);
        ((SwitchPreference) prefs.findPreference("switch_start_in_foreground")).setChecked(true);
        // With both switches on, boot is expected to start the main service, then the
        // accessibility service, then the main activity, and each getNext call removes one entry.
        boot();
        assertEquals(ServiceMain.class.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());
        assertEquals(MyAccessibilityService.class.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());

        // A blank reminder interval, which the worker reads as minutes, is not stored.
        EditTextPreference interval = (EditTextPreference) prefs.findPreference("editText_notificationsSeparator");
        // Opens the preference's dialog so the positive button can be pressed with blank text.
        interval.performClick(prefs.getPreferenceScreen());
        interval.getEditText().setText("");
        ((android.app.AlertDialog) interval.getDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // "5" is the value held before the blank entry, so the assert shows the entry was refused
        // rather than saved.
        assertEquals("5", interval.getText());

        ((EditTextPreference) prefs.findPreference("editText_adminpassword")).setText("4321");
        // A wrong password leaves the unlock screen open; the one just saved through the
        // preference finishes it and sets the flag in the app's private preferences.
        assertFalse(typePassword("1111").isFinishing());
        assertTrue(typePassword("4321").isFinishing());
        assertTrue(context.getSharedPreferences("ixveria_pref", Context.MODE_PRIVATE).getBoolean("flag", false));

        // Calls the preference's click listener directly rather than performing a click.
        prefs.findPreference("device_admin").getOnPreferenceClickListener().onPreferenceClick(prefs.findPreference("device_admin"));
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, shadowOf(context).getNextStartedActivity().getAction());
    }

    @Test
    public void unlockScreenAcceptsTheDefaultPasswordOnly() {
        // With no admin password saved in this test, a three-digit entry is refused and the flag
        // stays unset, while "1111" is accepted.
        assertFalse(typePassword("111").isFinishing());
        assertFalse(context.getSharedPreferences("ixveria_pref", Context.MODE_PRIVATE).getBoolean("flag", false));
        assertTrue(typePassword("1111").isFinishing());
    }

    @Test
    public void deviceAdminDisableRequestAndDisable() {
        // Sets the flag first so the last assert can see onDisabled clear it; reading with a
        // default of true means the key must be stored as false, not removed.
        context.getSharedPreferences("ixveria_pref", Context.MODE_PRIVATE).edit().putBoolean("flag", true).commit();
        SampleDAR admin = new SampleDAR();
        // The returned text is the warning shown before disabling; the same call is expected to
        // start the settings activity.
        assertEquals("disableIxveRiaAdministrator", admin.onDisableRequested(context, new Intent()).toString());
        assertEquals(SettingsActivity.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());
        admin.onDisabled(context, new Intent());
        assertFalse(context.getSharedPreferences("ixveria_pref", Context.MODE_PRIVATE).getBoolean("flag", true));
    }

    /**
     * Sets a TimePicker from the activity's own layout, not from the bottom sheet.
     */
    private static void setTime(Activity activity, int id, int hour, int minute) {
        TimePicker picker = activity.findViewById(id);
        picker.setHour(hour);
        picker.setMinute(minute);
    }

    @Test
    public void timeRangeScreenReturnsAValidRangeAndRejectsAReversedOne() {
        // The "time" extra carries the range passed in, which the result intent is expected to
        // return unchanged.
        ClocksActivity clocks = Robolectric.buildActivity(ClocksActivity.class,
                new Intent().putExtra("time", "08:00 - 09:00")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Looks up the bottom-sheet picker by the tag the activity gave it, to reach its Ok button
        // and start picker.
        MyBottomSheetTimeRangePicker sheet = (MyBottomSheetTimeRangePicker) clocks.getSupportFragmentManager().findFragmentByTag("TAG");
        Button done = sheet.requireView().findViewById(R.id.btnSetTimeRange);
        assertEquals("Ok", done.getText().toString());
        TimePicker start = sheet.requireView().findViewById(R.id.startTimePicker);
        start.setHour(7);
        start.setMinute(5);
        done.performClick();
        // With the start at 7:05 the toast begins "FROM : 7-5", so hours and minutes appear
        // unpadded there.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("FROM : 7-5"));

        // A start of 18:00 and an end of 17:30 make a reversed range: an error dialog shows and
        // the activity stays open.
        setTime(clocks, R.id.timePicker, 18, 0);
        setTime(clocks, R.id.timePicker2, 17, 30);
        clocks.findViewById(R.id.button).performClick();
        assertEquals("Incorrect values are set!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(clocks.isFinishing());

        // Only the start changes, to 9:00; the end keeps 17:30, so the range now runs forward and
        // the activity finishes.
        setTime(clocks, R.id.timePicker, 9, 0);
        clocks.findViewById(R.id.button).performClick();
        assertTrue(clocks.isFinishing());
        Intent result = shadowOf(clocks).getResultIntent();
        // The four extras joined give "09:00 - 17:30", so the hour 9 comes back zero-padded as
        // "09".
        assertEquals("09:00 - 17:30", result.getStringExtra("hour1") + ":" + result.getStringExtra("minute1") + " - "
                + result.getStringExtra("hour2") + ":" + result.getStringExtra("minute2"));
        assertEquals("08:00 - 09:00", result.getStringExtra("time"));
    }

    @Test
    public void dailyReminderFromHomePostsTheUpdateNotification() throws Exception {
        // Home needs accessibility and usage access, so both are granted before MainActivity is
        // built.
        TestSupport.grantHome(context);
        Robolectric.buildActivity(MainActivity.class).setup();
        AlarmManager alarms = context.getSystemService(AlarmManager.class);
        // Fires the first alarm scheduled by MainActivity by sending its PendingIntent directly
        // instead of advancing the clock.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the first posted notification and reads the intent behind its content
        // PendingIntent to check the page it opens.
        Notification posted = shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals("https://brightdesk.example/android/", opens.getDataString());
    }

    @Test
    public void timberLinesLandInTheLogFile() throws Exception {
        // The log file is read right after this call with no looper idle, so the asserts expect
        // the formatted line and the exception text on disk once the call returns.
        Timber.tag("Check").w(new IllegalStateException("boom"), "disk %s", "full");
        String log = new String(Files.readAllBytes(new File(context.getFilesDir(), "ixveria.log").toPath()));
        assertTrue(log.contains(" W/Check: disk full"));
        assertTrue(log.contains("java.lang.IllegalStateException: boom"));
    }
}
