/*
 * Lets the user pick a start and an end time of day on two on-screen TimePickers and hands them
 * back to the calling activity. On open it also shows a bottom-sheet range picker, whose choice
 * only appears as a toast. If the launching intent carries a "time" extra, onCreate parses it to
 * preset both pickers. The Set button rejects an end earlier than the start. Otherwise it returns
 * RESULT_OK with zero-padded hour and minute strings plus the caller's "time" extra, then
 * finishes.
 */
package com.ixveria.android.Activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ixveria.android.R;

import java.util.Calendar;

import me.pelvanex.bottomsheettimepicker.MyBottomSheetTimeRangePicker;
import me.pelvanex.bottomsheettimepicker.MyOnTimeRangeSelectedListener;
import me.drakeet.support.toast.ToastCompat;

public class ClocksActivity extends AppCompatActivity implements MyOnTimeRangeSelectedListener {
    @Override
    public void onTimeRangeSelected(int startHour, int startMin, int endHour, int endMin) {
        ToastCompat.makeText(this, "FROM : " + startHour + "-" + startMin + "\nTO : " + endHour + "-" + endMin, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clocks);
        // One Calendar snapshot feeds the initial values of both tabs. The sheet follows the
        // device's 12/24-hour setting, and this activity, which implements the range listener, is
        // passed to newInstance.
        Calendar now = Calendar.getInstance();
        // Both tabs start at the current time of day.
        MyBottomSheetTimeRangePicker.Companion.tabLabels("Focus from", "Focus until").doneButtonLabel("Ok").startTimeInitialHour(now.get(Calendar.HOUR_OF_DAY)).startTimeInitialMinute(now.get(Calendar.MINUTE)).endTimeInitialHour(now.get(Calendar.HOUR_OF_DAY)).endTimeInitialMinute(now.get(Calendar.MINUTE)).newInstance(this, DateFormat.is24HourFormat(this)).show(getSupportFragmentManager(), "TAG");
        final TimePicker startTimePicker = findViewById(R.id.timePicker);
        // The on-screen pickers are forced to 24-hour view whatever the device setting, unlike the
        // bottom sheet.
        startTimePicker.setIs24HourView(true);
        final TimePicker endTimePicker = findViewById(R.id.timePicker2);
        endTimePicker.setIs24HourView(true);
        Button btnSet = findViewById(R.id.button);
        // Kept final so the click listener can read the caller's "time" extra when building the
        // result.
        final Intent intent = getIntent();
        btnSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getHour and getMinute need API 23 (M). Older releases take the branch below,
                // which uses getCurrentHour and getCurrentMinute with the same checks and the same
                // result layout.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Times are compared as minutes since midnight: 13:05 gives 13*60+5 = 785. An
                    // end of 12:59 (779) is rejected, equal times pass, and no range crossing
                    // midnight is accepted.
                    int startTime = (startTimePicker.getHour() * 60) + startTimePicker.getMinute();
                    if ((endTimePicker.getHour() * 60) + endTimePicker.getMinute() < startTime) {
                        // On a bad range the dialog shows and the method returns, so the activity
                        // stays open and no result is set.
                        AlertDialog alert = new AlertDialog.Builder(ClocksActivity.this).create();
                        alert.setTitle("Warning");
                        alert.setMessage("Incorrect values are set!");
                        alert.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                alert.dismiss();
                            }
                        });
                        alert.show();
                        return;
                    }
                    Intent result = new Intent();
                    // Each value becomes a two-digit string: hour 7 gives "07" and minute 30 stays
                    // "30". Callers read these extras as strings, not ints.
                    result.putExtra("hour1", (startTimePicker.getHour() < 10 ? "0" : "") + String.valueOf(startTimePicker.getHour()));
                    result.putExtra("minute1", (startTimePicker.getMinute() < 10 ? "0" : "") + String.valueOf(startTimePicker.getMinute()));
                    result.putExtra("hour2", (endTimePicker.getHour() < 10 ? "0" : "") + String.valueOf(endTimePicker.getHour()));
                    result.putExtra("minute2", (endTimePicker.getMinute() < 10 ? "0" : "") + String.valueOf(endTimePicker.getMinute()));
                    // A "time" extra supplied by the caller is copied into the result unchanged.
                    // Without one, the result holds only the four time fields.
                    if (intent != null && intent.getStringExtra("time") != null) {
                        result.putExtra("time", intent.getStringExtra("time"));
                    }
                    // RESULT_OK is the code the caller checks before reading the four extras.
                    ClocksActivity.this.setResult(RESULT_OK, result);
                    // finish runs after setResult so the caller receives this intent, and the
                    // return skips the pre-M path.
                    ClocksActivity.this.finish();
                    return;
                }
                // Pre-M path: the same minutes-since-midnight check and padded extras, read
                // through the Integer-returning getters.
                int startTime = (startTimePicker.getCurrentHour() * 60) + startTimePicker.getCurrentMinute();
                if ((endTimePicker.getCurrentHour() * 60) + endTimePicker.getCurrentMinute() < startTime) {
                    AlertDialog alert = new AlertDialog.Builder(ClocksActivity.this).create();
                    alert.setTitle("Warning");
                    alert.setMessage("Incorrect values are set!");
                    alert.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            alert.dismiss();
                        }
                    });
                    alert.show();
                    return;
                }
                Intent result = new Intent();
                result.putExtra("hour1", (startTimePicker.getCurrentHour() < 10 ? "0" : "") + String.valueOf(startTimePicker.getCurrentHour()));
                result.putExtra("minute1", (startTimePicker.getCurrentMinute() < 10 ? "0" : "") + String.valueOf(startTimePicker.getCurrentMinute()));
                result.putExtra("hour2", (endTimePicker.getCurrentHour() < 10 ? "0" : "") + String.valueOf(endTimePicker.getCurrentHour()));
                result.putExtra("minute2", (endTimePicker.getCurrentMinute() < 10 ? "0" : "") + String.valueOf(endTimePicker.getCurrentMinute()));
                if (intent != null && intent.getStringExtra("time") != null) {
                    result.putExtra("time", intent.getStringExtra("time"));
                }
                ClocksActivity.this.setResult(RESULT_OK, result);
                ClocksActivity.this.finish();
            }
        });
        // Expects "time" shaped like "08:30 - 17:45". Splitting on " - " gives the start and end
        // parts, and splitting each on ":" gives the hour and minute, so "08:30" yields 8 and 30.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (intent != null && intent.getStringExtra("time") != null) {
                int initialHour1 = Integer.parseInt(intent.getStringExtra("time").split(" - ")[0].split(":")[0]);
                int initialMinute1 = Integer.parseInt(intent.getStringExtra("time").split(" - ")[0].split(":")[1]);
                int initialHour2 = Integer.parseInt(intent.getStringExtra("time").split(" - ")[1].split(":")[0]);
                int initialMinute2 = Integer.parseInt(intent.getStringExtra("time").split(" - ")[1].split(":")[1]);
                // setHour and setMinute also need API 23, hence the same version split as in the
                // click handler.
                startTimePicker.setHour(initialHour1);
                startTimePicker.setMinute(initialMinute1);
                endTimePicker.setHour(initialHour2);
                endTimePicker.setMinute(initialMinute2);
            }
        } else if (intent != null && intent.getStringExtra("time") != null) {
            int initialHour1 = Integer.parseInt(intent.getStringExtra("time").split(" - ")[0].split(":")[0]);
            int initialMinute1 = Integer.parseInt(intent.getStringExtra("time").split(" - ")[0].split(":")[1]);
            int initialHour2 = Integer.parseInt(intent.getStringExtra("time").split(" - ")[1].split(":")[0]);
            int initialMinute2 = Integer.parseInt(intent.getStringExtra("time").split(" - ")[1].split(":")[1]);
            startTimePicker.setCurrentHour(initialHour1);
            startTimePicker.setCurrentMinute(initialMinute1);
            endTimePicker.setCurrentHour(initialHour2);
            endTimePicker.setCurrentMinute(initialMinute2);
        }
        // Every lifecycle log here uses the "MainActivity" tag with a "clocks:" prefix, so filter
        // on the prefix to isolate this screen.
        Log.d("MainActivity", "clocks: on create.");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("MainActivity", "clocks: on destroy.");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("MainActivity", "clocks: on resume.");
    }
}
