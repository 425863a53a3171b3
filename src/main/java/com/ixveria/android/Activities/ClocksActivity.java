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

import androidx.appcompat.app.AppCompatActivity;

import com.ixveria.android.R;

import java.util.Calendar;

import me.pelvanex.bottomsheettimepicker.MyBottomSheetTimeRangePicker;
import me.pelvanex.bottomsheettimepicker.MyOnTimeRangeSelectedListener;
import me.drakeet.support.toast.ToastCompat;

/**
 * Returns a start and end time of day to its caller via setResult. An incoming "time" extra in
 * "H:M - H:M" form presets both pickers and is echoed back unchanged.
 */
public class ClocksActivity extends AppCompatActivity implements MyOnTimeRangeSelectedListener {
    /**
     * Only shows a toast; the result handed back comes from the two TimePickers, not from this
     * sheet.
     */
    @Override
    public void onTimeRangeSelected(int startHour, int startMin, int endHour, int endMin) {
        ToastCompat.makeText(this, "FROM : " + startHour + "-" + startMin + "\nTO : " + endHour + "-" + endMin, 1).show();
    }

    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clocks);
        Calendar rightCalender = Calendar.getInstance();
        // Both tabs start at the current time of day; Calendar fields 11 and 12 are HOUR_OF_DAY
        // and MINUTE.
        MyBottomSheetTimeRangePicker.Companion.tabLabels("Focus from", "Focus until").doneButtonLabel("Ok").startTimeInitialHour(rightCalender.get(11)).startTimeInitialMinute(rightCalender.get(12)).endTimeInitialHour(rightCalender.get(11)).endTimeInitialMinute(rightCalender.get(12)).newInstance(this, DateFormat.is24HourFormat(this)).show(getSupportFragmentManager(), "TAG");
        final TimePicker startTimePicker = (TimePicker) findViewById(R.id.timePicker);
        startTimePicker.setIs24HourView(true);
        final TimePicker endTimePicker = (TimePicker) findViewById(R.id.timePicker2);
        endTimePicker.setIs24HourView(true);
        Button btnSet = (Button) findViewById(R.id.button);
        final Intent intent = getIntent();
        btnSet.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                // getHour and getMinute exist from API 23; older devices take the deprecated
                // getCurrentHour and getCurrentMinute branch, which applies the same rules.
                if (Build.VERSION.SDK_INT >= 23) {
                    // Compared as minutes since midnight. A range that crosses midnight, e.g.
                    // 22:00 (1320) to 06:00 (360), is rejected. Equal start and end passes.
                    int startTime = (startTimePicker.getHour() * 60) + startTimePicker.getMinute();
                    if ((endTimePicker.getHour() * 60) + endTimePicker.getMinute() < startTime) {
                        AlertDialog alert = new AlertDialog.Builder(ClocksActivity.this).create();
                        alert.setTitle("Warning");
                        alert.setMessage("Incorrect values are set!");
                        alert.setButton(-3, "OK", new DialogInterface.OnClickListener() {
                            @Override // android.content.DialogInterface.OnClickListener
                            public void onClick(DialogInterface dialog, int which) {
                                alert.dismiss();
                            }
                        });
                        alert.show();
                        return;
                    }
                    Intent intent2 = new Intent();
                    // Zero-padded to two digits, so hour 7 is sent as "07" and minute 30 as "30".
                    intent2.putExtra("hour1", (startTimePicker.getHour() < 10 ? "0" : "") + String.valueOf(startTimePicker.getHour()));
                    intent2.putExtra("minute1", (startTimePicker.getMinute() < 10 ? "0" : "") + String.valueOf(startTimePicker.getMinute()));
                    intent2.putExtra("hour2", (endTimePicker.getHour() < 10 ? "0" : "") + String.valueOf(endTimePicker.getHour()));
                    intent2.putExtra("minute2", (endTimePicker.getMinute() < 10 ? "0" : "") + String.valueOf(endTimePicker.getMinute()));
                    // Copied only when the caller supplied it, so the caller can match the result
                    // to what it sent.
                    if (intent != null && intent.getStringExtra("time") != null) {
                        intent2.putExtra("time", intent.getStringExtra("time"));
                    }
                    // -1 is Activity.RESULT_OK, the code the caller checks before reading the four
                    // extras.
                    ClocksActivity.this.setResult(-1, intent2);
                    ClocksActivity.this.finish();
                    return;
                }
                int startTime2 = (startTimePicker.getCurrentHour().intValue() * 60) + startTimePicker.getCurrentMinute().intValue();
                if ((endTimePicker.getCurrentHour().intValue() * 60) + endTimePicker.getCurrentMinute().intValue() < startTime2) {
                    AlertDialog alert2 = new AlertDialog.Builder(ClocksActivity.this).create();
                    alert2.setTitle("Warning");
                    alert2.setMessage("Incorrect values are set!");
                    alert2.setButton(-3, "OK", new DialogInterface.OnClickListener() {
                        @Override // android.content.DialogInterface.OnClickListener
                        public void onClick(DialogInterface dialog, int which) {
                            alert2.dismiss();
                        }
                    });
                    alert2.show();
                    return;
                }
                Intent intent3 = new Intent();
                intent3.putExtra("hour1", (startTimePicker.getCurrentHour().intValue() < 10 ? "0" : "") + String.valueOf(startTimePicker.getCurrentHour()));
                intent3.putExtra("minute1", (startTimePicker.getCurrentMinute().intValue() < 10 ? "0" : "") + String.valueOf(startTimePicker.getCurrentMinute()));
                intent3.putExtra("hour2", (endTimePicker.getCurrentHour().intValue() < 10 ? "0" : "") + String.valueOf(endTimePicker.getCurrentHour()));
                intent3.putExtra("minute2", (endTimePicker.getCurrentMinute().intValue() < 10 ? "0" : "") + String.valueOf(endTimePicker.getCurrentMinute()));
                if (intent != null && intent.getStringExtra("time") != null) {
                    intent3.putExtra("time", intent.getStringExtra("time"));
                }
                ClocksActivity.this.setResult(-1, intent3);
                ClocksActivity.this.finish();
            }
        });
        // Preset pickers from "time" split on " - " then ":", e.g. "09:30 - 17:00" gives 9, 30,
        // 17, 0. Any other shape throws here, during onCreate.
        if (Build.VERSION.SDK_INT >= 23) {
            if (intent != null && intent.getStringExtra("time") != null) {
                int initialHour1 = Integer.parseInt(intent.getStringExtra("time").split(" - ")[0].split(":")[0]);
                int initialMinute1 = Integer.parseInt(intent.getStringExtra("time").split(" - ")[0].split(":")[1]);
                int initialHour2 = Integer.parseInt(intent.getStringExtra("time").split(" - ")[1].split(":")[0]);
                int initialMinute2 = Integer.parseInt(intent.getStringExtra("time").split(" - ")[1].split(":")[1]);
                startTimePicker.setHour(initialHour1);
                startTimePicker.setMinute(initialMinute1);
                endTimePicker.setHour(initialHour2);
                endTimePicker.setMinute(initialMinute2);
            }
        } else if (intent != null && intent.getStringExtra("time") != null) {
            int initialHour12 = Integer.parseInt(intent.getStringExtra("time").split(" - ")[0].split(":")[0]);
            int initialMinute12 = Integer.parseInt(intent.getStringExtra("time").split(" - ")[0].split(":")[1]);
            int initialHour22 = Integer.parseInt(intent.getStringExtra("time").split(" - ")[1].split(":")[0]);
            int initialMinute22 = Integer.parseInt(intent.getStringExtra("time").split(" - ")[1].split(":")[1]);
            startTimePicker.setCurrentHour(Integer.valueOf(initialHour12));
            startTimePicker.setCurrentMinute(Integer.valueOf(initialMinute12));
            endTimePicker.setCurrentHour(Integer.valueOf(initialHour22));
            endTimePicker.setCurrentMinute(Integer.valueOf(initialMinute22));
        }
        Log.d("MainActivity", "clocks: on create.");
    }

    @Override // android.app.Activity, android.content.ComponentCallbacks
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override // android.app.Activity
    protected void onDestroy() {
        super.onDestroy();
        Log.d("MainActivity", "clocks: on destroy.");
    }

    @Override // android.app.Activity
    protected void onResume() {
        super.onResume();
        Log.d("MainActivity", "clocks: on resume.");
    }
}
