/*
 * Shows a read-only summary of one plan, passed in as an Intent stored under the "data" extra, and
 * hands that same Intent back to the caller as the activity result. onCreate builds four one-group
 * expandable lists (apps, websites, days, intervals) from string-list extras and fills the text
 * views from string extras describing the limit type, the stop protection and the status. The Edit
 * button tags the result "edit" and deletes the plan's uuid entries from two SharedPreferences
 * files. The Start/Stop button either tags the result "start" and finishes, or shows a toast and
 * stays open when forced mode or expiry blocks it. setListViewHeight resizes a list from its
 * group-click listener, so each list sizes itself to its expanded content.
 */
package com.ixveria.android.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ixveria.android.R;

import java.util.ArrayList;
import java.util.Calendar;

import me.drakeet.support.toast.ToastCompat;

/*
 * This activity displays the restrictions defined for the target plan
 * It allows the user to:
 * -Edit the current plan
 * -Start or stop the plan
 * */

public class SummaryActivity extends AppCompatActivity {

    /**
     * Both views are changed only for quick focus plans: focusWhen gets the "Quick Focus" title
     * and quickFocusTime becomes visible to show the end time or the focus length.
     */
    private TextView focusWhen, quickFocusTime;

    /**
     * Gives the list a fixed height equal to its content, measured as it will look after the
     * pending click on `group`. It is called from onGroupClick before ExpandableListView toggles
     * that group, so the clicked group's current state is read in reverse.
     */
    private void setListViewHeight(ExpandableListView listView, int group) {
        ExpandableListAdapter listAdapter = listView.getExpandableListAdapter();
        int totalHeight = 0;
        // Rows are measured at the list's current exact width with unspecified height, so each one
        // reports its natural height for that width.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY);
        for (int i = 0; i < listAdapter.getGroupCount(); i++) {
            // Passing a null convertView makes the adapter inflate a fresh, detached header just
            // for measuring.
            View groupItem = listAdapter.getGroupView(i, false, null, listView);
            groupItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);

            totalHeight += groupItem.getMeasuredHeight();

            // Children are counted for a group that is expanded and not the clicked one, or for
            // the clicked group while it is still collapsed. Example: one header of 80 px and
            // three 60 px children; clicking while collapsed gives 80 + 180 = 260, and clicking
            // while expanded gives 80.
            if (((listView.isGroupExpanded(i)) && (i != group))
                    || (!listView.isGroupExpanded(i) && (i == group))) {
                for (int j = 0; j < listAdapter.getChildrenCount(i); j++) {
                    View listItem = listAdapter.getChildView(i, j, false, null, listView);
                    listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);

                    totalHeight += listItem.getMeasuredHeight();
                }
            }
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // There is one divider between each pair of groups; with the single group used here this
        // adds 0.
        int height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getGroupCount() - 1));
        // A near-zero total, such as rows that measure 0 px, falls back to a fixed 200 px, so the
        // list never shrinks to nothing.
        if (height < 10)
            height = 200;
        params.height = height;
        listView.setLayoutParams(params);
        // Reapplying the params and requesting layout makes the new height take effect on the next
        // layout pass.
        listView.requestLayout();


    }


    /**
     * Reads the plan Intent, builds the four lists, writes the summary texts and wires up both
     * buttons. Every string extra that is read without a null check must be present, or the call
     * on it throws a NullPointerException.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summary);

        focusWhen = findViewById(R.id.textTitle2);
        quickFocusTime = findViewById(R.id.quick_focus_time);

        // The plan travels as a nested Intent. Every field is a String or a String list, and this
        // same object is later changed and returned through setResult.
        final Intent data = getIntent().getParcelableExtra("data");
        // All four lists are iterated below without a null check, so the caller must always supply
        // them.
        ArrayList<String> apps = data.getStringArrayListExtra("apps");
        ArrayList<String> websites = data.getStringArrayListExtra("websites");
        ArrayList<String> days = data.getStringArrayListExtra("days");
        ArrayList<String> times = data.getStringArrayListExtra("times");


        // One header icon per list, indexed by listIndex. It is shared between the adapters, which
        // fill it, and the click listeners, which swap its drawable.
        final ImageView[] imageViews = new ImageView[4];
        // Index 0 selects apps, 1 websites, 2 days and 3 intervals. The same index picks the list
        // view, the source list and the header label.
        for (int groupPosition1 = 0; groupPosition1 < 4; groupPosition1++) {
            ExpandableListView editRestriction;
            // A final copy of the loop index, so the anonymous adapter and listener can keep the
            // list they belong to.
            final int listIndex = groupPosition1;
            if (groupPosition1 == 0) {
                editRestriction = findViewById(R.id.expandableListViewApps);
            } else if (groupPosition1 == 1) {
                editRestriction = findViewById(R.id.expandableListViewWebsites);
            } else if (groupPosition1 == 2) {
                editRestriction = findViewById(R.id.expandableListViewDays);
                // Here a missing "quickFocus" extra hides the list as well as "true" does, while
                // the checks further down need a non-null "true". Days become INVISIBLE and keep
                // their space, whereas intervals below become GONE and take no space.
                if (data.getStringExtra("quickFocus") == null || data.getStringExtra("quickFocus").equals("true")) {
                    editRestriction.setVisibility(View.INVISIBLE);
                }
            } else {
                editRestriction = findViewById(R.id.expandableListViewTimes);
                if (data.getStringExtra("quickFocus") == null || data.getStringExtra("quickFocus").equals("true")) {
                    editRestriction.setVisibility(View.GONE);
                }
            }

            // A single group holding the filtered items. getGroup and getChild read from it, while
            // getChildrenCount reads the same list directly through items.
            final ArrayList<ArrayList<String>> fullGroups = new ArrayList<>();
            final ArrayList<String> items = new ArrayList<>();
            if (groupPosition1 == 0) {
                for (String s : apps) {
                    // Empty strings are dropped, so a source list such as [""] yields a group with
                    // zero children.
                    if (!s.isEmpty()) {
                        items.add(s);
                    }
                }
            } else if (groupPosition1 == 1) {
                for (String s : websites) {
                    if (!s.isEmpty()) {
                        items.add(s);
                    }
                }
            } else if (groupPosition1 == 2) {
                for (String s : days) {
                    if (!s.isEmpty()) {
                        items.add(s);
                    }
                }
            } else {
                for (String s : times) {
                    if (!s.isEmpty()) {
                        items.add(s);
                    }
                }
            }

            fullGroups.add(items);


            // A one-group adapter: the header carries the list's label, and each child row shows
            // one entry.
            BaseExpandableListAdapter listAdapter = new BaseExpandableListAdapter() {
                @Override
                public int getGroupCount() {
                    return 1;
                }

                @Override
                public int getChildrenCount(int groupPosition) {
                    return items.size();
                }

                @Override
                public Object getGroup(int groupPosition) {
                    return fullGroups.get(groupPosition);
                }

                @Override
                public Object getChild(int groupPosition, int childPosition) {
                    return fullGroups.get(groupPosition).get(childPosition);
                }

                @Override
                public long getGroupId(int groupPosition) {
                    return groupPosition;
                }

                @Override
                public long getChildId(int groupPosition, int childPosition) {
                    // Positions serve as ids and are reported stable, which holds only as long as
                    // items is not changed after this point.
                    return childPosition;
                }

                @Override
                public boolean hasStableIds() {
                    return true;
                }

                @Override
                public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
                    // The header is built only when no view is recycled. A reused header keeps the
                    // label and icon it already has.
                    if (convertView == null) {
                        LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        convertView = inflater.inflate(R.layout.simple_text, parent, false);
                        TextView textView = convertView.findViewById(R.id.textView);
                        textView.setTextColor(Color.BLACK);
                        if (listIndex == 0) {
                            textView.setText("  Applications");
                        } else if (listIndex == 1) {
                            textView.setText("  Websites");
                        } else if (listIndex == 2) {
                            textView.setText("  Days");
                        } else {
                            textView.setText("  Intervals");
                        }
                        // Stores this header's icon so the click listener can swap it. Headers
                        // inflated by setListViewHeight also pass through here and overwrite the
                        // entry.
                        imageViews[listIndex] = convertView.findViewById(R.id.imageView);
                        // API 22 and above use the theme-aware getDrawable overload with a null
                        // theme; older versions use the single-argument form.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                            imageViews[listIndex]
                                    .setImageDrawable(
                                            getApplicationContext().getResources().getDrawable(R.drawable.expand, null));

                        } else {
                            imageViews[listIndex]
                                    .setImageDrawable(
                                            getApplicationContext().getResources().getDrawable(R.drawable.expand));

                        }
                    }

                    return convertView;
                }

                @Override
                public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, final ViewGroup parent) {

                    // A recycled convertView is not reused: each row is inflated and filled
                    // anew, so it never shows another entry's text or icon.
                    LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // With a null root, the root layout's own layout_* attributes are not applied
                    // to the row.
                    convertView = inflater.inflate(R.layout.fragment_list, null);

                    TextView text = convertView.findViewById(R.id.duration);
                    ImageView appIV = convertView.findViewById(R.id.imageView);
                    ImageView imageView = convertView.findViewById(R.id.imageViewStart);
                    CheckBox checkBox = convertView.findViewById(R.id.checkBox);

                    // An icon is looked up for every entry. Website, day and interval strings are
                    // not package names, so they throw NameNotFoundException, which is logged, and
                    // the icon is hidden below for those lists anyway.
                    try {
                        appIV.setImageDrawable(getPackageManager().getApplicationIcon(fullGroups.get(groupPosition).get(childPosition)));
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    // For apps, the row shows the installed app's label. If the package is not
                    // installed, the raw package name is shown instead.
                    if (listIndex == 0) {
                        try {
                            text.setText(getPackageManager().
                                    getApplicationLabel(getPackageManager()
                                            .getApplicationInfo(fullGroups.get(groupPosition).get(childPosition), 0)));
                        } catch (PackageManager.NameNotFoundException e) {
                            text.setText(fullGroups.get(groupPosition).get(childPosition));
                        }
                    } else {
                        text.setText(fullGroups.get(groupPosition).get(childPosition));
                    }
                    // The casts assume that the text sits inside a LinearLayout and the icon
                    // inside a RelativeLayout, as the row layout must provide.
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) text.getLayoutParams();
                    if (listIndex == 0) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) appIV.getLayoutParams();
                        // Margins are in raw pixels: the app icon is indented 100 px, and the text
                        // follows it 20 px later. Lists without an icon indent the text itself by
                        // 100 px.
                        params.setMargins(100, 20, 0, 20);
                        appIV.setLayoutParams(params);
                        layoutParams.setMargins(20, 50, 0, 0);
                    } else {
                        appIV.setVisibility(View.GONE);
                        layoutParams.setMargins(100, 50, 0, 0);
                    }

                    text.setLayoutParams(layoutParams);
                    text.setTextSize(20);
                    LinearLayout linearLayout = convertView.findViewById(R.id.linearLayout);
                    // Indices shift after the first removal, so the second call removes the child
                    // that was originally third. Example: children A,B,C,D become B,C,D and then
                    // B,D.
                    linearLayout.removeViewAt(0);
                    linearLayout.removeViewAt(1);
                    imageView.setVisibility(View.GONE);
                    checkBox.setVisibility(View.GONE);

                    return convertView;
                }

                @Override
                public boolean isChildSelectable(int groupPosition, int childPosition) {
                    return true;
                }

            };

            // Runs before the list toggles the group. It updates the header icon and then resizes
            // the list for the toggled state.
            editRestriction.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    // The clicked header shows the state the group is about to enter: collapse
                    // while expanded, expand again once collapsed. setListViewHeight below
                    // inflates detached headers, so the icon is taken from the clicked view.
                    imageViews[listIndex] = v.findViewById(R.id.imageView);
                    int icon = parent.isGroupExpanded(groupPosition) ? R.drawable.expand : R.drawable.collapse;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        imageViews[listIndex]
                                .setImageDrawable(
                                        getApplicationContext().getResources().getDrawable(icon, null));

                    } else {
                        imageViews[listIndex]
                                .setImageDrawable(
                                        getApplicationContext().getResources().getDrawable(icon));

                    }
                    // The list is resized before the toggle. Returning false then lets
                    // ExpandableListView perform the expand or collapse itself.
                    setListViewHeight(parent, groupPosition);
                    return false;
                }
            });

            // Each of the four list views gets its own adapter, which is bound to its own
            // listIndex.
            editRestriction.setAdapter(listAdapter);

        }


        TextView summaryT1 = findViewById(R.id.textView);
        TextView summaryT2 = findViewById(R.id.textView2);
        TextView summaryT3 = findViewById(R.id.textView3);
        TextView summaryT4 = findViewById(R.id.textView4);
        TextView summaryT5 = findViewById(R.id.textView5);
        // sameGroup finds the same view id as summaryT4, so the conflict text lands in summaryT4.
        // Hiding summaryT4 for quick focus plans also hides this text.
        TextView sameGroup = findViewById(R.id.textView4);
        if (data.hasExtra("sameGroup")) {
            sameGroup.setText("This plan conflicts with plan " + data.getStringExtra("sameGroup")
                    + " as it shares the same application and/or website at the same time period. Only the first plan in the list will be used in case of conflict.");
        }

        // "type" must be present. "usages" shows a time allowance, "launches" shows launch limits,
        // and any other value is treated as a plain block.
        if (data.getStringExtra("type").equals("usages")) {
            String type, timeUnits, min;
            // The string "true" means the allowance is per day; anything else means per hour.
            if (data.getStringExtra("usagesType").equals("true")) {
                type = "day";
            } else {
                type = "hour";
            }
            // timeAllowed is in seconds, and only the minutes within the hour are kept here.
            // Example: 5400 s gives 90 % 60 = 30 minutes, plus 5400 / 3600 = 1 hour in the per-day
            // case, for "1 hours 30 minutes"; per hour it shows just "30 minutes".
            min = String.valueOf(Integer.parseInt(data.getStringExtra("timeAllowed")) / 60 % 60);
            timeUnits = "";
            if (type.equals("day")) {
                String hour = String.valueOf(Integer.parseInt(data.getStringExtra("timeAllowed")) / 3600);
                if (!hour.equals("0")) {
                    timeUnits = hour + " hours ";
                }
            }
            summaryT1.setText("Allowed (per " + type + "): \n" + timeUnits + min + " minutes\n");
        } else if (data.getStringExtra("type").equals("launches")) {
            String timeUnits;
            // launchesLength and launchesBreaks are seconds shown as whole minutes, so 150 shows
            // as 2. The string "0" means no limit or no break.
            if (!data.getStringExtra("launchesLength").equals("0")) {
                timeUnits = String.valueOf(Integer.parseInt(data.getStringExtra("launchesLength")) / 60) + " mins allowed per launch";
            } else {
                timeUnits = "no max limit";
            }
            String breaks;
            if (!data.getStringExtra("launchesBreaks").equals("0")) {
                breaks = " and with " + String.valueOf(Integer.parseInt(data.getStringExtra("launchesBreaks")) / 60) + " mins break between launches";
            } else {
                breaks = " and with no breaks between launches";
            }
            summaryT1.setText("Allowed: \n" + data.getStringExtra("launchesCount")
                    + " launches with " + timeUnits + breaks + "\n");
        } else {
            summaryT1.setText("Just Block \n");
        }

        // Checks run in order: forced mode wins, then empty password with length "0" means none,
        // then empty password means a random password of that length, else a user password. Unless
        // forced mode is on, password and passwordLength must both be present.
        if (data.getStringExtra("forceMode") != null && Boolean.parseBoolean(data.getStringExtra("forceMode"))) {
            summaryT2.setText("Active Stop Protection: \nForced mode\n");
        } else if (data.getStringExtra("password").isEmpty() && data.getStringExtra("passwordLength").equals("0")) {
            summaryT2.setText("Active Stop Protection: \nNone\n");
        } else if (data.getStringExtra("password").isEmpty()) {
            summaryT2.setText("Active Stop Protection: \nRandom password with " + data.getStringExtra("passwordLength") + " characters\n");
        } else {
            summaryT2.setText("Active Stop Protection: \nUser defined password\n");
        }

        // Same precedence as the active protection, applied to the inactive_-prefixed extras.
        if (data.getStringExtra("inactive_forceMode") != null && Boolean.parseBoolean(data.getStringExtra("inactive_forceMode"))) {
            summaryT5.setText("Inactive Stop Protection: \nForced mode\n");
        } else if (data.getStringExtra("inactive_password").isEmpty() && data.getStringExtra("inactive_passwordLength").equals("0")) {
            summaryT5.setText("Inactive Stop Protection: \nNone\n");
        } else if (data.getStringExtra("inactive_password").isEmpty()) {
            summaryT5.setText("Inactive Stop Protection: \nRandom password with " + data.getStringExtra("inactive_passwordLength") + " characters\n");
        } else {
            summaryT5.setText("Inactive Stop Protection: \nUser defined password\n");
        }

        // Quick focus plans hide the inactive-protection text and the view that shares summaryT4's
        // id.
        if (data.getStringExtra("quickFocus") != null && data.getStringExtra("quickFocus").equals("true")) {
            summaryT4.setVisibility(View.GONE);
            summaryT5.setVisibility(View.GONE);
        }

        Button buttonEdit = findViewById(R.id.buttonEdit);
        // Marks the result "edit" and deletes the plan's entry, keyed by uuid, from both
        // preference files before finishing. The returned Intent still carries the full plan.
        buttonEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                data.putExtra("result_code", "edit");
                setResult(Activity.RESULT_OK, data);
                SharedPreferences.Editor plans = getSharedPreferences("ixveria_pref2", MODE_PRIVATE).edit();
                SharedPreferences.Editor stats = getSharedPreferences("ixveria_pref", MODE_PRIVATE).edit();
                plans.remove(data.getStringExtra("uuid"));
                stats.remove(data.getStringExtra("uuid"));
                // commit writes synchronously, so both removals are stored before finish is
                // called. Its success flags are not checked.
                stats.commit();
                plans.commit();
                finish();
            }
        });

        Button buttonStart = findViewById(R.id.buttonStart);
        // A status of "start" means the plan is running, so the button offers Stop. Any other
        // status offers Start.
        if (data.getStringExtra("status").equals("start")) {
            buttonStart.setText("Stop");
            summaryT3.setText("Status: \nActivated\n");
        } else {
            buttonStart.setText("Start");
            summaryT3.setText("Status: \nReady to Start...\n");
        }
        buttonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "active" extra must be present. "true" uses the forceMode rules, and
                // anything else uses the inactive_forceMode rules.
                if (data.getStringExtra("active").equals("true")) {
                    // A running plan in forced mode cannot be stopped from here: only a toast is
                    // shown, and the activity stays open with no result set.
                    if (data.getStringExtra("forceMode") != null && Boolean.parseBoolean(data.getStringExtra("forceMode")) && data.getStringExtra("status").equals("start")) {
                        Log.d("SummaryActivity", "Active and in force mode");
                        String endOn = data.getStringExtra("endOn");
                        // An endOn of "-1" marks a forced plan with no end. Any other value must
                        // have five colon-separated integer fields.
                        if (endOn.equals("-1")) {
                            ToastCompat.makeText(SummaryActivity.this, "This plan is in forced mode so it will not be stopped for an indefinite amount of time", Toast.LENGTH_SHORT).show();
                        } else {
                            int y = Integer.parseInt(endOn.split(":")[0]);
                            // The month field is stored 0-based, as Calendar.MONTH is, so 1 is
                            // added for display. Example: month field 0 shows as 1.
                            int mon = Integer.parseInt(endOn.split(":")[1]) + 1;
                            int day = Integer.parseInt(endOn.split(":")[2]);
                            int h = Integer.parseInt(endOn.split(":")[3]);
                            int min = Integer.parseInt(endOn.split(":")[4]);
                            String toastMin, toastHour;
                            toastHour = "" + h;
                            toastMin = "" + min;
                            // Hours and minutes are zero-padded to two digits, so h=9 and min=7
                            // show as "09:07".
                            if (h < 10)
                                toastHour = "0" + toastHour;
                            if (min < 10)
                                toastMin = "0" + toastMin;
                            ToastCompat.makeText(SummaryActivity.this, "This plan is in forced mode so it will not be stopped until after "
                                    + toastHour + ":" + toastMin + " on " + mon + "/" + day + "/" + y, Toast.LENGTH_SHORT).show();
                        }
                    } else if (data.getStringExtra("quickFocus") != null && data.getStringExtra("quickFocus").equals("true")) {
                        // Quick focus ends quickFocusTime minutes from now, and that end is
                        // written into endOn. Example: "90" pressed at 10:45 gives an end at 12:15
                        // of the same day.
                        Log.d("SummaryActivity", "It's a quick focus mode plan");
                        Calendar now = Calendar.getInstance();
                        String length = data.getStringExtra("quickFocusTime");
                        now.setTimeInMillis(now.getTimeInMillis() + Long.parseLong(length) * 60 * 1000);
                        int year = now.get(Calendar.YEAR);
                        int month = now.get(Calendar.MONTH);
                        int day = now.get(Calendar.DAY_OF_MONTH);
                        int h = now.get(Calendar.HOUR_OF_DAY);
                        int min = now.get(Calendar.MINUTE);
                        data.putExtra("startFrom", "0:0:0:0:0");
                        // endOn keeps the 0-based Calendar.MONTH, matching the parsing that adds 1
                        // for display.
                        data.putExtra("endOn", year + ":" + month + ":" + day + ":" + h + ":" + min);
                        data.putExtra("result_code", "start");
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    } else {
                        // A normal start returns the plan tagged "start" with a zeroed startFrom.
                        // This branch also runs when the button reads Stop and forced mode is off.
                        data.putExtra("result_code", "start");
                        data.putExtra("startFrom", "0:0:0:0:0");
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    }

                } else {
                    // A plan that is not active but is running in inactive forced mode is blocked
                    // the same way as the active branch.
                    if (data.getStringExtra("inactive_forceMode") != null && Boolean.parseBoolean(data.getStringExtra("inactive_forceMode")) && data.getStringExtra("status").equals("start")) {
                        Log.d("SummaryActivity", "InActive and in force mode");
                        String endOn = data.getStringExtra("endOn");
                        // A value with no colon, such as "-1", splits into a single field and is
                        // reported as forced with no end date. Any other value needs all five
                        // fields.
                        if (endOn.split(":").length>1) {
                            int y = Integer.parseInt(endOn.split(":")[0]);
                            int mon = Integer.parseInt(endOn.split(":")[1]) + 1;
                            int day = Integer.parseInt(endOn.split(":")[2]);
                            int h = Integer.parseInt(endOn.split(":")[3]);
                            int min = Integer.parseInt(endOn.split(":")[4]);
                            String toastMin, toastHour;
                            toastHour = "" + h;
                            toastMin = "" + min;
                            if (h < 10)
                                toastHour = "0" + toastHour;
                            if (min < 10)
                                toastMin = "0" + toastMin;
                            ToastCompat.makeText(SummaryActivity.this, "This plan is in forced mode so it will not be stopped until after "
                                    + toastHour + ":" + toastMin + " on " + mon + "/" + day + "/" + y, Toast.LENGTH_SHORT).show();
                        } else {
                            ToastCompat.makeText(SummaryActivity.this, "This plan is in forced mode with no end date so it will not be stopped", Toast.LENGTH_LONG).show();
                        }

                    }else if (data.getStringExtra("status").equals("ended")) {
                        ToastCompat.makeText(SummaryActivity.this, "This plan has expired. Please adjust end date.", Toast.LENGTH_SHORT).show();
                    } else {
                        // Otherwise the plan is returned tagged "start" with a zeroed startFrom,
                        // as in the active branch.
                        data.putExtra("result_code", "start");
                        data.putExtra("startFrom", "0:0:0:0:0");
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    }
                }
            }
        });


        // For quick focus, startFrom and endOn must both be five colon-separated integers. endOn
        // provides the end time that is shown.
        if (data.getStringExtra("quickFocus")!=null&&data.getStringExtra("quickFocus").equals("true")) {
            focusWhen.setText("Quick Focus");
            quickFocusTime.setVisibility(View.VISIBLE);
            String datePart = data.getStringExtra("startFrom");
            String[] delims = datePart.split(":");
            int y1 = Integer.parseInt(delims[0]);
            int m1 = Integer.parseInt(delims[1]);
            int d1 = Integer.parseInt(delims[2]);
            int h1 = Integer.parseInt(delims[3]);
            int min1 = Integer.parseInt(delims[4]);
            delims = data.getStringExtra("endOn").split(":");
            int y2 = Integer.parseInt(delims[0]);
            int m2 = Integer.parseInt(delims[1]);
            int d2 = Integer.parseInt(delims[2]);
            int h2 = Integer.parseInt(delims[3]);
            int min2 = Integer.parseInt(delims[4]);
            Calendar startDate = Calendar.getInstance();
            startDate.set(y1, m1, d1, h1, min1);
            Calendar endDate = Calendar.getInstance();
            endDate.set(y2, m2, d2, h2, min2);

            // Only the day of month is compared with today's. When they match, just HH:MM is
            // shown; otherwise the month is shifted from 0-based and a M/D/Y date is added.
            int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            String endMin = "" + min2, endHour = "" + h2;
            if (h2 < 10)
                endHour = "0" + endHour;
            if (min2 < 10)
                endMin = "0" + endMin;
            // An ended quick focus shows its configured length as days : hours : minutes. Example:
            // 1500 minutes gives 1 day, leaving 60 minutes, then 1 hour and 0 minutes, so "01 : 01
            // : 00".
            if(data.getStringExtra("status").equals("ended")){
                // Show the quick focus length as days : hours : minutes
                String quickTime;
                long focusMinutes = Long.parseLong(data.getStringExtra("quickFocusTime"));
                long l = focusMinutes / 60 / 24;

                if (l < 10) {
                    quickTime = "0" + l + " : ";
                } else {
                    quickTime = l + " : ";
                }
                // The whole days are removed first, so the hours below are counted from the
                // remainder.
                focusMinutes = focusMinutes - l * 24 * 60;
                l = focusMinutes / 60;
                if (l < 10) {
                    quickTime = quickTime + "0" + l + " : ";
                } else {
                    quickTime = quickTime + l + " : ";
                }
                // Subtracting the whole hours leaves the minutes. Each part is padded to two
                // digits when under 10.
                l = focusMinutes - l * 60;
                if (l < 10) {
                    quickTime = quickTime + "0" + l;
                } else {
                    quickTime = quickTime + l;
                }
                quickFocusTime.setText(quickTime);
            }else if (d2 == day)
                quickFocusTime.setText(endHour + ":" + endMin);
            else
                quickFocusTime.setText((m2 + 1) + "/" + d2 + "/" + y2 + "\n" + endHour + ":" + endMin);
        }
        // Lifecycle events are logged under the "MainActivity" tag, as in onDestroy and onResume
        // below.
        Log.d("MainActivity", "summary: on create.");
    }

    /**
     * Only calls through to the superclass and writes a log line.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("MainActivity", "summary: on destroy.");
    }

    /**
     * Only calls through to the superclass and writes a log line. All screen content is built
     * once, in onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d("MainActivity", "summary: on resume.");
    }
}
