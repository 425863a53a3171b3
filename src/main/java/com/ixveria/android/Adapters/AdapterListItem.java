/*
 * Backs a list view whose rows take one of three forms, chosen in getView by which parallel list
 * matches m_names in length: per-app usage statistics (m_values), app selection checkboxes
 * (m_checked) or blocking plans stored as Intents (m_datas). Plans are persisted to Table_groups
 * and date filters to Table_settings through the DBHelper singleton, and statistics rows write the
 * isExclusion flag of Table_main. m_names is also the list handed to ArrayAdapter, so every add,
 * remove or swap must touch m_names and the matching parallel list at the same index. Row clicks
 * are forwarded to the listener set by setCallback, which must be set before any row is clicked.
 */
package com.ixveria.android.Adapters;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.ixveria.android.AppData;
import com.ixveria.android.Listeners.MainListener;
import com.ixveria.android.R;
import com.ixveria.android.Util;
import com.ixveria.android.Utils.DBHelper;
import com.ixveria.android.Utils.PlanIntent;
import com.ixveria.android.Utils.ProcessRecordedData;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import me.drakeet.support.toast.ToastCompat;

/**
 * Only one of m_values, m_checked or m_datas is expected to track m_names at a time; if more than
 * one has the same size, getView prefers statistics, then checkboxes, then plans.
 */
public class AdapterListItem extends ArrayAdapter<String>{

    private final Context m_context;
    private final PackageManager m_manager;
    /**
     * Usage records for the statistics mode, index-aligned with m_names.
     */
    private final ArrayList<ProcessRecordedData> m_values = new ArrayList<>();
    /**
     * Plan Intents for the plan mode, index-aligned with m_names and matched by their "uuid"
     * extra.
     */
    private final ArrayList<Intent> m_datas = new ArrayList<>();

    private ArrayList<String> m_names;
    /**
     * Checkbox states for the selection mode, index-aligned with m_names.
     */
    public ArrayList<Boolean> m_checked = new ArrayList<Boolean>();
    /**
     * Snapshot of the check states from the first setApplications call that finds this list empty;
     * later calls leave it unchanged.
     */
    public ArrayList<Boolean> initialCheckedApps = new ArrayList<Boolean>();
    /**
     * Package name to Boolean map; toggleChecked reads it to refuse unchecking while a plan is
     * active, and it is also handed to Util.filterApps together with map2.
     */
    private LinkedHashMap<String, Boolean> map = new LinkedHashMap<>();
    private LinkedHashMap<String, String> map2 = new LinkedHashMap<>();

    /**
     * Holds the values passed to setFilterByType; getFilter reads Table_settings rather than this
     * map.
     */
    Map<FILTER_TYPE, String> m_filter = new HashMap<>();

    private ListenerPageMainFragment m_listener;
    private ArrayList<String> m_names2 = new ArrayList<>();

    private boolean m_isLoaded = false;

    private boolean isActive = false;

    /**
     * The same values list becomes both the ArrayAdapter's backing list and m_names, so changes
     * through either one are seen by the other.
     */
    public AdapterListItem(Context context, PackageManager manager, ArrayList<String> values) {
        super(context, R.layout.fragment_list, values);
        this.m_context = context;
        this.m_manager = manager;
        this.m_names = values;
    }

    /**
     * Maps a filter type to its row name in Table_settings: DATE_FROM to "filterDateFrom" and
     * DATE_TILL to "filterDateTill".
     */
    String getFilterString(FILTER_TYPE type){
        if (type == FILTER_TYPE.DATE_FROM) {
            return "filterDateFrom";
        } else if (type == FILTER_TYPE.DATE_TILL){
            return "filterDateTill";
        } else {
            return "";
        }
    }

    /**
     * Stores a filter value in memory and in Table_settings, updating the existing row when one
     * with that name exists and inserting a new one otherwise, so each setting keeps a single row.
     */
    public void setFilterByType(FILTER_TYPE type, String value){
        String columnName = getFilterString(type);

        m_filter.put(type, value);

        Cursor cursor = DBHelper.getInstance(m_context).getReadableDatabase().rawQuery("SELECT value FROM Table_settings WHERE name='" + columnName + "'", null);
        boolean exists = (cursor.getCount() > 0);
        cursor.close();
        SQLiteDatabase sqLiteDatabase = DBHelper.getInstance(m_context).getWritableDatabase();
        if (sqLiteDatabase.isOpen()) {
            ContentValues contentValues = new ContentValues();

            contentValues.put("value", value);
            if (exists) {
                sqLiteDatabase.update("Table_settings", contentValues, "name='" + columnName + "'", null);
            } else {
                contentValues.put("name", columnName);
                sqLiteDatabase.insert("Table_settings", null, contentValues);
            }
        }
    }

    /**
     * Drops statistics rows whose whole duration within the stored date range is zero, and does
     * nothing unless the adapter is in statistics mode.
     */
    public void performFilter() {

        String fromDate = getFilter(FILTER_TYPE.DATE_FROM);
        String tillDate = getFilter(FILTER_TYPE.DATE_TILL);

        if (m_values.size() == m_names.size()) {
            // Walks backwards so that removing index i does not shift the rows that are still to
            // be checked.
            for (int i=m_values.size()-1; i>-1; i--) {

                int wholeDuration = m_values.get(i).getWholeDuration(fromDate, tillDate);
                if (wholeDuration == 0) {
                    m_values.remove(i);
                    m_names.remove(i);
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Deletes the plan row from Table_groups by uuid, then removes the first in-memory plan with
     * the same uuid together with its name at the same index.
     */
    public void removeValue(Intent data){
        SQLiteDatabase sqLiteDatabase = DBHelper.getInstance(m_context).getWritableDatabase();
        if (sqLiteDatabase.isOpen())
            sqLiteDatabase.delete("Table_groups", "uuid='" + data.getStringExtra("uuid") + "'", null);

        for (int i=0; i<m_datas.size(); i++) {
            if (m_datas.get(i).getStringExtra("uuid").equals(data.getStringExtra("uuid"))) {
                m_datas.remove(i);
                m_names.remove(i);
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Saves a plan Intent to Table_groups unless listOnly is true, then replaces the in-memory
     * plan that has the same uuid or appends it at the end.
     */
    public void appendValue(Intent data, boolean listOnly) {
        if (!listOnly) {
            Cursor res = DBHelper.getInstance(m_context).getReadableDatabase().rawQuery("SELECT uuid FROM Table_groups WHERE uuid='"+ data.getStringExtra("uuid") +"'", null);
            boolean exists = (res.getCount() > 0);
            res.close();

            SQLiteDatabase sqLiteDatabase = DBHelper.getInstance(m_context).getWritableDatabase();
            // Each of these scalar extras becomes a column of the same name; a missing extra is
            // written as null.
            String[] keys = new String[]{"lastDay", "type", "usagesType", "time_used", "launched", "break_used",
                    "name", "launchesCount", "launchesLength", "launchesBreaks", "password", "passwordLength",
                    "forceMode", "startFrom", "status", "timeAllowed", "endOn", "quickFocus", "quickFocusTime",
                    "inactive_password", "inactive_passwordLength", "inactive_forceMode", "active"};
            String[] listKeys = new String[]{"apps", "websites", "days", "times"};
            if (sqLiteDatabase.isOpen()) {
                ContentValues contentValues = new ContentValues();
                for (String key : keys) {
                    contentValues.put(key, data.getStringExtra(key));
                }
                for (String key : listKeys) {
                    // List extras are flattened into a single column joined by "__--__".
                    contentValues.put(key, TextUtils.join("__--__", data.getStringArrayListExtra(key)));
                }

                if (exists) {
                    sqLiteDatabase.update("Table_groups", contentValues, "uuid='" + data.getStringExtra("uuid") + "'", null);
                    Log.d("AdapterListItem", "Updated plan in database");
                } else {
                    contentValues.put("uuid", data.getStringExtra("uuid"));
                    sqLiteDatabase.insert("Table_groups", null, contentValues);
                }
            }
        }

        // When the uuid is already listed, the Intent and name are replaced in place and the
        // method returns early, so PlanIntent.m_datas is refreshed only on the append path below.
        for (int i=0; i<m_datas.size(); i++) {
            if (m_datas.get(i).getStringExtra("uuid").equals(data.getStringExtra("uuid"))) {
                m_datas.set(i, data);
                m_names.set(i, data.getStringExtra("name"));
                Log.d("AdapterListItem", "Updated plan in list");
                notifyDataSetChanged();
                return;
            }
        }
        m_names.add(data.getStringExtra("name"));
        m_datas.add(data);

        // Mirrors the full plan list into the shared static list in PlanIntent.
        PlanIntent.m_datas.clear();
        PlanIntent.m_datas.addAll(m_datas);

        notifyDataSetChanged();
    }

    public ArrayList<String> getNames() {
        return m_names;
    }
    public ArrayList<Boolean> getChecks() {
        return m_checked;
    }

    public ArrayList<String> getCheckedPkgs() {
        return Util.getCheckPkgs(m_names, m_checked);
    }

    /**
     * Replaces the names and check states in place rather than swapping the lists, so ArrayAdapter
     * keeps the same backing list; map and map2 are adopted only while this.map is still empty.
     */
    public void setApplications(ArrayList<String> names, ArrayList<Boolean> checks, ArrayList<Boolean> initialCheckedApps, LinkedHashMap<String, Boolean> map, LinkedHashMap<String, String> map2, Boolean containsUserApps) {
        m_checked.clear();
        m_names.clear();

        boolean emptyMap = this.map.entrySet().size() == 0;
        if (emptyMap) {
            this.map.clear();
            this.map = map;
            this.map2.clear();
            this.map2 = map2;
        }

        m_names.addAll(names);
        m_checked.addAll(checks);
        // Takes the first set of checks as the initial snapshot; the two tests are equivalent.
        if (this.initialCheckedApps.isEmpty() || this.initialCheckedApps.size() == 0) {
            this.initialCheckedApps.clear();
            this.initialCheckedApps.addAll(checks);
        }

        notifyDataSetChanged();
        // Marks the adapter as loaded only after the first set of applications has been applied.
        m_isLoaded = true;

    }

    public boolean isLoaded() {
        return m_isLoaded;
    }

    /**
     * Returns true when the uncheck is refused: the adapter is active, the row is checked and map
     * holds TRUE for that package. The getView listener then ticks the box again and shows a
     * toast. Otherwise it flips the state on copies of the lists, runs them through
     * Util.filterApps and reloads the result with setApplications, returning false.
     */
    public Boolean toggleChecked(int position) {
        if (isActive && m_checked.get(position)) {
            String currentPackageName = m_names.get(position);
            if (Boolean.TRUE.equals(map.get(currentPackageName))) {
                return true;
            }
        }
        ArrayList<String> names = new ArrayList<>(m_names);
        ArrayList<Boolean> checks = new ArrayList<>(m_checked);
        checks.set(position, !m_checked.get(position));

        AppData appData = Util.filterApps(names, checks, map, map2);
        setApplications(appData.getNames(), appData.getChecks(), initialCheckedApps, map, map2, false);
        return false;
    }

    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        // A fresh row is inflated for every call instead of reusing convertView, so the
        // removeViewAt and margin changes below never carry over to another row.
        @SuppressLint("ViewHolder")
        View rowView = ((LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.fragment_list, parent, false);

        final TextView title = rowView.findViewById(R.id.title);
        final ImageView imageView = rowView.findViewById(R.id.imageView);
        final ImageView startButton = rowView.findViewById(R.id.imageViewStart);
        final TextView timeUsedView = rowView.findViewById(R.id.duration);
        final TextView launchesView = rowView.findViewById(R.id.launches);
        final CheckBox checkBox = rowView.findViewById(R.id.checkBox);

        // Statistics mode: shows the app icon and label, or the raw package name when the package
        // is not found.
        if (m_values.size() == m_names.size()) {
            try {
                imageView.setImageDrawable(m_manager.getApplicationIcon(m_names.get(position)));
            } catch (PackageManager.NameNotFoundException ignored) {}

            try {
                title.setText(m_manager.getApplicationLabel(m_manager.getApplicationInfo(m_names.get(position), 0)));
            } catch (PackageManager.NameNotFoundException e) {
                title.setText(m_names.get(position));
            }

            checkBox.setVisibility(View.GONE);
            startButton.setVisibility(View.GONE);

            // A row that is not excluded shows time used and launch count and offers to add the
            // app to exclusions; excluded rows go to the else branch and offer removal.
            if (m_values.get(position).isExclusion.equals("false")) {

                String fromDate = getFilter(FILTER_TYPE.DATE_FROM);
                String tillDate = getFilter(FILTER_TYPE.DATE_TILL);

                int wholeDuration = m_values.get(position).getWholeDuration(fromDate, tillDate);
                // Splits the seconds into weeks, days, hours, minutes and seconds; for example,
                // 90061 gives 1 second, 1 minute, 1 hour, 1 day and 0 weeks.
                int whole = wholeDuration;
                int seconds = whole % 60;
                whole = whole / 60;
                int minutes = whole % 60;
                whole = whole / 60;
                int hours = whole % 24;
                whole = whole / 24;
                int days = whole % 7;
                whole = whole / 7;
                int weeks = whole;

                StringBuilder timeUsedString = new StringBuilder("Time used: ");
                // Units are shown from the largest non-zero one downward, so zero units between
                // them still appear; 90061 reads "Time used: 1 days 1 hours 1 minutes 1 seconds",
                // and seconds are left out once weeks is non-zero.
                timeUsedString.append(weeks==0?"":String.valueOf(weeks)+" weeks ");
                timeUsedString.append((days==0&&weeks==0)?"":String.valueOf(days)+" days ");
                timeUsedString.append((hours==0&&days==0&&weeks==0)?"":String.valueOf(hours)+" hours ");
                timeUsedString.append((minutes==0&&hours==0&&days==0&&weeks==0)?"":String.valueOf(minutes)+" minutes ");
                timeUsedString.append((weeks==0?String.valueOf(seconds)+" seconds":""));
                timeUsedView.setText(timeUsedString.toString());

                launchesView.setText("Launches: " + String.valueOf(m_values.get(position).getWholeLaunches(fromDate, tillDate)) + " times");

                rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog cannot be dismissed by tapping outside, so it closes only
                        // through Cancel or Yes.
                        final AlertDialog alertDialog = new AlertDialog.Builder(m_context).setNegativeButton(android.R.string.cancel, null).create();
                        alertDialog.setCancelable(false);
                        alertDialog.setTitle("Adding " + title.getText().toString() + " to exclusions");
                        alertDialog.setMessage("Are you sure?");
                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Yes", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SQLiteDatabase sqLiteDatabase3 = DBHelper.getInstance(m_context).getWritableDatabase();
                                ContentValues contentValues3 = new ContentValues();
                                contentValues3.put("isExclusion", "true");
                                if (sqLiteDatabase3.isOpen())
                                {
                                    // Marks the app as excluded in Table_main, matched by package
                                    // name, and then asks the listener to reload the data rather
                                    // than editing the list here.
                                    sqLiteDatabase3.update("Table_main", contentValues3, "name='" + m_names.get(position) + "'", null);
                                }
                                m_listener.reloadData(1);
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.show();
                    }
                });
            } else {
                rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final AlertDialog alertDialog = new AlertDialog.Builder(m_context).setNegativeButton(android.R.string.cancel, null).create();
                        alertDialog.setCancelable(false);
                        alertDialog.setTitle("Removing " + title.getText().toString() + " from exclusions");
                        alertDialog.setMessage("Are you sure?");
                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SQLiteDatabase sqLiteDatabase3 = DBHelper.getInstance(m_context).getWritableDatabase();
                                ContentValues contentValues3 = new ContentValues();
                                contentValues3.put("isExclusion", "false");
                                if (sqLiteDatabase3.isOpen()) {
                                    sqLiteDatabase3.update("Table_main", contentValues3, "name='" + m_names.get(position) + "'", null);
                                }
                                // Removes the row by the position captured when the row was bound,
                                // keeping m_values and m_names aligned.
                                m_values.remove(position);
                                m_names.remove(position);
                                notifyDataSetChanged();
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.show();
                    }
                });

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                params.setMargins(0, 20, 0, 20);
                imageView.setLayoutParams(params);

                LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) title.getLayoutParams();
                params2.setMargins(0, 50, 0, 0);
                title.setLayoutParams(params2);

                LinearLayout linearLayout = rowView.findViewById(R.id.linearLayout);
                // Removing index 1 twice drops the two children that follow the first child,
                // because the second call hits the child that slid into index 1.
                linearLayout.removeViewAt(1);
                linearLayout.removeViewAt(1);
            }
        } else if (m_checked.size() == m_names.size()) {
            try {
                imageView.setImageDrawable(m_manager.getApplicationIcon(m_names.get(position)));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            try {
                title.setText(m_manager.getApplicationLabel(m_manager.getApplicationInfo(m_names.get(position), 0)));
            } catch (PackageManager.NameNotFoundException e) {
                title.setText(m_names.get(position));
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            params.setMargins(0, 20, 0, 20);
            imageView.setLayoutParams(params);

            LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) title.getLayoutParams();
            params2.setMargins(0, 50, 0, 0);
            title.setLayoutParams(params2);

            LinearLayout linearLayout = rowView.findViewById(R.id.linearLayout);
            linearLayout.removeViewAt(1);
            linearLayout.removeViewAt(1);

            startButton.setVisibility(View.GONE);

            checkBox.setChecked(m_checked.get(position));

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // A true result means the uncheck was refused, so the box is ticked again and
                    // the user is told why.
                    Boolean shouldResetCheckedState = toggleChecked(position);
                    if (shouldResetCheckedState) {
                        Toast.makeText(getContext(), "You can't uncheck an app in an active plan", Toast.LENGTH_SHORT).show();
                        checkBox.setChecked(true);
                    }
                }
            });
        } else if (m_names.size() == m_datas.size()) {

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) title.getLayoutParams();
            params.setMargins(0, 20, 0, 0);
            title.setLayoutParams(params);

            if (m_datas.get(position).getStringExtra("type").equals("usages")) {

                // With usagesType "true" the limit is per day; any other value is treated as per
                // hour.
                String type = m_datas.get(position).getStringExtra("usagesType").equals("true")?"day":"hour";
                // timeAllowed is in seconds; for a daily plan 5400 gives 90 minutes, shown as "1
                // hours " plus "30 minutes".
                int minutesAllowed = Integer.parseInt(m_datas.get(position).getStringExtra("timeAllowed")) / 60;
                String minutes = String.valueOf(minutesAllowed % 60);
                String hours = (type.equals("day")?String.valueOf(Integer.parseInt(m_datas.get(position).getStringExtra("timeAllowed")) / 3600):"");
                if (hours.equals("0") || hours.isEmpty())
                    hours = "";
                else
                    hours = hours +" hours ";
                timeUsedView.setText("Allowed (per "+type+"): " + hours + minutes + " minutes");

                // time_used is in seconds and is split into hours, minutes and seconds, so 3725
                // reads "Used: 1 hours 2 minutes 5 seconds".
                int wholeDuration = Integer.parseInt(m_datas.get(position).getStringExtra("time_used"));
                int seconds = wholeDuration % 60;
                wholeDuration = wholeDuration / 60;
                int minutes2 = wholeDuration % 60;
                int hours2 = wholeDuration / 60;
                StringBuilder timeUsedString = new StringBuilder("Used: ");
                timeUsedString.append(hours2==0?"":String.valueOf(hours2)+" hours ");
                timeUsedString.append(minutes2==0?"":String.valueOf(minutes2)+" minutes ");
                timeUsedString.append(String.valueOf(seconds));
                timeUsedString.append(" seconds");
                launchesView.setText(timeUsedString.toString());
            } else if (m_datas.get(position).getStringExtra("type").equals("launches")) {
                // launchesLength and launchesBreaks are in seconds and shown in whole minutes; "0"
                // means no limit per launch or no break.
                String minutesAllowed = !m_datas.get(position).getStringExtra("launchesLength").equals("0")?String.valueOf((Integer.parseInt(m_datas.get(position).getStringExtra("launchesLength")) / 60))+" mins allowed per launch":"no limits";
                String breakBetween = !m_datas.get(position).getStringExtra("launchesBreaks").equals("0")?" and with " + String.valueOf((Integer.parseInt(m_datas.get(position).getStringExtra("launchesBreaks")) / 60))+" mins break between launches":" and with no breaks between launches";
                timeUsedView.setText("Allowed: " + m_datas.get(position).getStringExtra("launchesCount") + " launches with " + minutesAllowed + breakBetween);
                launchesView.setText("Launched: " + m_datas.get(position).getStringExtra("launched") + " times");
            } else {
                // A plan that is neither usages nor launches type only blocks, so the launches
                // line is hidden.
                timeUsedView.setText("Just Block");
                launchesView.setVisibility(View.GONE);
            }

            // A started plan shows the stop icon and is checked for conflicts with other started
            // plans; the row turns red on a conflict and green otherwise.
            if (m_datas.get(position).getStringExtra("status").equals("start")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    startButton.setImageDrawable(m_context.getResources().getDrawable(R.drawable.stop, null));
                } else {
                    startButton.setImageDrawable(m_context.getResources().getDrawable(R.drawable.stop));
                }
                String sameGroup = "";
                ArrayList<String> currentList = new ArrayList<>();
                currentList.addAll(m_datas.get(position).getStringArrayListExtra("apps"));
                currentList.addAll(m_datas.get(position).getStringArrayListExtra("websites"));

                // Quick-focus and usages plans are never checked for conflicts.
                if (m_datas.get(position).getStringExtra("quickFocus").equals("true") || m_datas.get(position).getStringExtra("type").equals("usages")) {

                } else {
                    // Look for other running plans that overlap in day, time and blocked items
                    for (Intent data : m_datas) {
                        // Compares by reference so the plan is not matched against itself, and
                        // only against other started plans that are not quick-focus.
                        if (data != m_datas.get(position) && data.getStringExtra("status").equals("start") && !data.getStringExtra("quickFocus").equals("true")) {
                            boolean hasSameDay = false;
                            for (String day : m_datas.get(position).getStringArrayListExtra("days")) {
                                if (data.getStringArrayListExtra("days").contains(day)) {
                                    hasSameDay = true;
                                    break;
                                }
                            }
                            if (hasSameDay) {
                                boolean hasSameTime = false;
                                for (String time : m_datas.get(position).getStringArrayListExtra("times")) {
                                    if (time.isEmpty())
                                        continue;
                                    // Times are "HH:MM - HH:MM" ranges turned into minutes of the
                                    // day, so "09:00 - 10:00" becomes 540 to 600.
                                    int start1 = Integer.parseInt(time.split(" - ")[0].split(":")[0]) * 60 + Integer.parseInt(time.split(" - ")[0].split(":")[1]);
                                    int end1 = Integer.parseInt(time.split(" - ")[1].split(":")[0]) * 60 + Integer.parseInt(time.split(" - ")[1].split(":")[1]);
                                    for (int i = start1; i < end1; i++) {
                                        for (String time2 : data.getStringArrayListExtra("times")) {
                                            if (time2.isEmpty())
                                                continue;
                                            int start2 = Integer.parseInt(time2.split(" - ")[0].split(":")[0]) * 60 + Integer.parseInt(time2.split(" - ")[0].split(":")[1]);
                                            int end2 = Integer.parseInt(time2.split(" - ")[1].split(":")[0]) * 60 + Integer.parseInt(time2.split(" - ")[1].split(":")[1]);
                                            // The test is strict on both ends: a minute counts
                                            // only if it lies strictly inside the other range. For
                                            // example, 540 to 600 against "09:30 - 11:00" (570 to
                                            // 660) overlaps at minute 571, while ranges that only
                                            // touch never overlap.
                                            if (start2 < i && end2 > i) {
                                                hasSameTime = true;
                                                break;
                                            }
                                        }
                                        if (hasSameTime) {
                                            break;
                                        }
                                    }
                                }
                                if (hasSameTime) {
                                    ArrayList<String> currentList2 = new ArrayList<>();
                                    currentList2.addAll(data.getStringArrayListExtra("apps"));
                                    currentList2.addAll(data.getStringArrayListExtra("websites"));
                                    // A conflict also needs a shared non-empty app or website; on
                                    // the first shared item, each plan's "sameGroup" extra is set
                                    // to the other plan's name.
                                    for (String item : currentList) {
                                        if (item.isEmpty())
                                            continue;
                                        for (String item2 : currentList2) {
                                            if (item.equals(item2)) {
                                                sameGroup = data.getStringExtra("name");
                                                m_datas.get(position).putExtra("sameGroup", data.getStringExtra("name"));
                                                data.putExtra("sameGroup", m_datas.get(position).getStringExtra("name"));
                                                break;
                                            }
                                        }
                                        if (!sameGroup.isEmpty()) {
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                if (sameGroup.isEmpty()) {
                    // Clears a stale marker on this plan when no conflict was found; the other
                    // plan's marker is cleared only when its own row is bound.
                    m_datas.get(position).removeExtra("sameGroup");
                }
                rowView.setBackgroundColor(ContextCompat.getColor(getContext(), sameGroup.isEmpty()?R.color.transparentLightGreen:R.color.transparentLightRed));
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    startButton.setImageDrawable(m_context.getResources().getDrawable(R.drawable.start, null));
                } else {
                    startButton.setImageDrawable(m_context.getResources().getDrawable(R.drawable.start));
                }
                m_datas.get(position).removeExtra("sameGroup");
            }

            startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("AdapterLisItem", m_datas.get(position).getStringExtra("active"));
                    // Uses forceMode when the plan is active and inactive_forceMode otherwise; a
                    // started plan in force mode only shows when it may be stopped.
                    if (m_datas.get(position).getStringExtra("active").equals("true")) {
                        if (m_datas.get(position).getStringExtra("forceMode") != null && Boolean.parseBoolean(m_datas.get(position).getStringExtra("forceMode")) && m_datas.get(position).getStringExtra("status").equals("start")) {
                            checkForceMode(position);
                            return;
                        }
                    } else {
                        if (m_datas.get(position).getStringExtra("inactive_forceMode") != null && Boolean.parseBoolean(m_datas.get(position).getStringExtra("inactive_forceMode")) && m_datas.get(position).getStringExtra("status").equals("start")) {
                            checkForceMode(position);
                            return;
                        }
                    }
                    // Quick-focus plans go straight to the password check; other plans that have
                    // ended are sent to the editor instead of being started.
                    if (m_datas.get(position).getStringExtra("quickFocus").equals("true")) {
                        m_listener.checkPassword(m_datas.get(position), MainListener.CHECK_CODE.START);
                    } else {
                        if (m_datas.get(position).getStringExtra("status").equals("ended")) {
                            ToastCompat.makeText(m_context, "This plan has expired. Please adjust end date.", Toast.LENGTH_SHORT).show();
                            m_listener.editCallback(m_datas.get(position));
                        } else {
                            m_listener.checkPassword(m_datas.get(position), MainListener.CHECK_CODE.START);
                        }
                    }

                }
            });
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    m_listener.callback(m_datas.get(position));
                }
            });
            // A long press asks for the password with the REMOVE code instead of deleting
            // directly, and returning true stops a normal click from also firing.
            rowView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    m_listener.checkPassword(m_datas.get(position), MainListener.CHECK_CODE.REMOVE);
                    return true;
                }
            });

            imageView.setVisibility(View.GONE);
            checkBox.setVisibility(View.GONE);
            title.setText(m_names.get(position));

        } else {
            try {
                imageView.setImageDrawable(m_manager.getApplicationIcon(m_names.get(position)));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            try {
                title.setText(m_manager.getApplicationLabel(m_manager.getApplicationInfo(m_names.get(position), 0)));
            } catch (PackageManager.NameNotFoundException e) {
                title.setText(m_names.get(position));
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            params.setMargins(0, 20, 0, 20);
            imageView.setLayoutParams(params);

            LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) title.getLayoutParams();
            params2.setMargins(0, 50, 0, 0);
            title.setLayoutParams(params2);

            LinearLayout linearLayout = rowView.findViewById(R.id.linearLayout);
            linearLayout.removeViewAt(1);
            linearLayout.removeViewAt(1);

            startButton.setVisibility(View.GONE);
            checkBox.setVisibility(View.GONE);
        }
        return rowView;
    }

    /**
     * Returns the package name and its check state as text in selection mode, and an empty array
     * in any other mode.
     */
    public String[] getData(int position) {
        if (m_checked.size() == m_names.size()) {
            return new String[] {m_names.get(position), String.valueOf(m_checked.get(position))};
        } else {
            return new String[] {};
        }
    }

    /**
     * Adds a statistics row; null usage strings become empty, while a null isExclusion becomes the
     * text "null", which is not "false", so the row is drawn as excluded.
     */
    public void appendValue(String name, String previousDurations, String previousLaunches, String isExclusion, String previousDays) {
        ProcessRecordedData pRData = new ProcessRecordedData();
        pRData.previousDurations = previousDurations==null?"":previousDurations;
        pRData.previousLaunches = previousLaunches==null?"":previousLaunches;
        pRData.previousDays = previousDays==null?"":previousDays;
        pRData.isExclusion = String.valueOf(isExclusion);

        // No notifyDataSetChanged here; the new rows appear after a later sortData or another
        // refresh.
        m_values.add(pRData);
        m_names.add(name);

    }
    /**
     * Bubble sort by whole duration, longest first, swapping names alongside values to keep them
     * aligned; durations are recomputed on every comparison.
     */
    public void sortData(){

        String fromDate = getFilter(FILTER_TYPE.DATE_FROM);
        String tillDate = getFilter(FILTER_TYPE.DATE_TILL);

        for (int i = 0; i < m_values.size(); i++) {
            for (int j = 0; j < m_values.size()-1-i; j++) {
                if (m_values.get(j).getWholeDuration(fromDate, tillDate) < m_values.get(j+1).getWholeDuration(fromDate, tillDate)) {
                    ProcessRecordedData temp = m_values.get(j);
                    m_values.set(j, m_values.get(j+1));
                    m_values.set(j+1, temp);
                    String temp2 = m_names.get(j);
                    m_names.set(j, m_names.get(j+1));
                    m_names.set(j+1, temp2);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void clear() {
        // super.clear() already empties the backing list, which is m_names, so the second clear is
        // harmless; m_checked and the maps are kept.
        super.clear();
        m_names.clear();
        m_values.clear();
        m_datas.clear();
    }

    /**
     * Defaults to today's date in the device's date format and returns the stored setting instead
     * when one exists.
     */
    String getFilter(FILTER_TYPE type){
        String whichDate = "";
        if (type == FILTER_TYPE.DATE_FROM) {
            whichDate = DateFormat.getDateFormat(m_context).format(new Date());
        } else if (type == FILTER_TYPE.DATE_TILL) {
            whichDate = DateFormat.getDateFormat(m_context).format(new Date());
        }

        Cursor res = DBHelper.getInstance(m_context).getReadableDatabase().rawQuery("SELECT value FROM Table_settings WHERE name='" + getFilterString(type) + "'", null);
        if (res.moveToFirst()) {
            whichDate = res.getString(0);
        }
        res.close();

        return whichDate;
    }

    /**
     * Only "start" changes the flag; any other status leaves isActive as it was, so once set it
     * stays true for this adapter.
     */
    public void setActive(String status){
        if (status.equals("start")) {
            isActive = true;
        }
    }

    /**
     * endOn "-1" means the plan has no end. Otherwise it is year:month:day with optional
     * hour:minute, the month being zero-based, so a stored month of 0 shows as 1, and hour 9 with
     * minute 5 shows as "09:05".
     */
    private void checkForceMode(int position){
        String date = m_datas.get(position).getStringExtra("endOn");
        if (date.equals("-1")) {
            ToastCompat.makeText(getContext(), "This plan is in forced mode so it will not be stopped for an indefinite amount of time", Toast.LENGTH_SHORT).show();
        } else {
            int year = Integer.parseInt(date.split(":")[0]);
            int month = Integer.parseInt(date.split(":")[1]) + 1;
            int day = Integer.parseInt(date.split(":")[2]);

            int hour = 0, minute = 0;
            if (date.split(":").length > 3) {
                hour = Integer.parseInt(date.split(":")[3]);
                minute = Integer.parseInt(date.split(":")[4]);
            }
            String hourString = hour+"";
            String minuteString = minute+"";
            if (hour < 10) {
                hourString = "0"+hourString;
            }
            if (minute < 10) {
                minuteString = "0"+minuteString;
            }

            ToastCompat.makeText(getContext(), "This plan is in forced mode so it will not be stopped until after "+hourString+":"+minuteString+" on "+month+"/"+day+"/"+year, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Must be called before rows are clicked, since every click handler calls into this listener.
     */
    public void setCallback(ListenerPageMainFragment pageMainFragment) {
        m_listener = pageMainFragment;
    }

    /**
     * Only these two values exist, so getFilterString's empty result is never returned for a real
     * type.
     */
    enum FILTER_TYPE {
        DATE_FROM,
        DATE_TILL
    }
}
