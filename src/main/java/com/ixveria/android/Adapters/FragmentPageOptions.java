/*
 * Builds and saves every page of a multi-step plan editor shown by OptionsActivity, and the
 * integer "pos" in the fragment's arguments picks which page this instance is. Pages 0 to 9 cover
 * apps, websites, the quick-or-scheduled choice, duration or weekdays, time intervals, limit kind,
 * limit values, name and passwords, start date and end date. Each page fills its widgets from the
 * arguments Bundle (keys "data", "data1" and so on). syncData, run from onStop, writes the widget
 * values back under the same keys and passes them to the ListenerAdapterFragment through saveData.
 * Page 0 loads installed apps on an AsyncTask that hands ordered lists to AdapterListItem through
 * Callback. Page 4 edits intervals through a bottom-sheet range picker whose result returns to
 * onTimeRangeSelected.
 */
package com.ixveria.android.Adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Patterns;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ixveria.android.Activities.OptionsActivity;
import com.ixveria.android.InstalledApps;
import com.ixveria.android.Listeners.ListenerAdapterFragment;
import com.ixveria.android.PackageData;
import com.ixveria.android.R;
import com.ixveria.android.Util;
import com.ixveria.android.Utils.ServiceMain;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

import me.pelvanex.bottomsheettimepicker.MyBottomSheetTimeRangePicker;
import me.pelvanex.bottomsheettimepicker.MyOnTimeRangeSelectedListener;

public class FragmentPageOptions extends Fragment implements MyOnTimeRangeSelectedListener {
    /**
     * Static, so every instance shares it. Page 2 sets it from its arguments and from its two
     * buttons, and page 7 reads it while building its view, hiding the inactive-password section
     * when it is true. It starts true, so page 7 built before page 2 treats the plan as quick
     * focus.
     */
    private static boolean isQuickFocus = true;
    /**
     * Backs the app list of page 0. setup replaces it with an empty AdapterListItem, so each
     * rewiring in onCreateView drops any list loaded before. executeAppsTask fills it, and
     * syncData reads its checked entries from it.
     */
    private AdapterListItem m_adapter;
    EditText m_nameText;
    ArrayAdapter<String> m_websiteAdapter;
    ArrayAdapter<String> m_timesAdapter;
    ArrayAdapter<String> m_daysAdapter;
    ListView m_daysListView;
    /**
     * When not null, page 6's launches view reads "data1" to "data3" from this Bundle instead of
     * the arguments and then sets it back to null, so it applies to one view build only.
     */
    public Bundle m_savedState;
    DatePicker m_datePicker;
    /**
     * The same one-shot override for pages 8 and 9: when not null it replaces the "data" argument
     * as the stored date string and is cleared right after it is read.
     */
    String m_savedDate;
    RadioButton quick;
    RadioButton schedule;
    EditText m_passwordText;
    EditText m_inactivePasswordText;
    NumberPicker m_passwordNumberPicker;
    NumberPicker m_inactivePasswordNumberPicker;
    RadioButton m_radioForceMode;
    RadioButton m_inactiveRadioForceMode;
    RadioButton m_radioLimitTypeLaunches;
    RadioButton m_radioLimitJustBlock;
    /**
     * Becomes true once page 6 builds its view; nothing in this class sets it back to false.
     */
    public boolean type = false;
    /**
     * Becomes true once page 3 builds either of its two views.
     */
    public boolean quickSchedule = false;
    RadioButton m_radioUsagesTypeHours;
    RadioButton m_radioUsagesTypeMinutes;
    NumberPicker m_usagesNumberPicker;
    NumberPicker m_usagesNumberPicker2;
    NumberPicker m_launchesNumberPicker;
    NumberPicker m_launchesNumberPicker2;
    NumberPicker m_launchesNumberPicker3;
    NumberPicker m_daysPicker;
    NumberPicker m_hoursPicker;
    NumberPicker m_minutesPicker;
    EditText websiteText;

    /**
     * Receives each page's values through saveData and page events through callback and
     * updateNextButton. It is compared with the activity's adapter page to decide whether setup
     * must run again.
     */
    private ListenerAdapterFragment m_listener;
    Button noEndDate;
    /**
     * Text of the interval being edited on page 4, or null when the floating button starts a new
     * one. onTimeRangeSelected replaces the list entry equal to it, or appends when no entry is
     * equal.
     */
    String time;
    public MyBottomSheetTimeRangePicker.Companion companion;

    /**
     * Must run before any page uses m_adapter or m_listener. It gives the fragment a fresh, empty
     * app adapter built on the given context and package manager, and stores the listener that
     * receives saved data. onCreateView calls it itself whenever the stored listener is not the
     * hosting activity's adapter page.
     */
    public  void setup(Context context, PackageManager manager,
                       ListenerAdapterFragment listener){
        m_adapter = new AdapterListItem(context, manager, new ArrayList<String>());
        m_listener = listener;

    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);


    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       // Retaining the instance keeps m_adapter and the saved-state fields across configuration
       // changes. m_listener is null after a full recreation and the old activity's adapter after
       // a configuration change, which onCreateView checks for.
       setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Every page reads its starting values from this Bundle, and syncData writes back into it,
        // so a view rebuilt later shows the values last synced rather than the ones first passed
        // in.
        final Bundle bundle = getArguments();
        // A fragment that the system recreated never had setup called, and a retained one is still
        // wired to the old activity's adapter. It wires itself to the OptionsActivity that shows it
        // and registers at its "pos" slot.
        if(m_listener != ((OptionsActivity) getActivity()).getAdapterPage()){
            // Because this replaces m_adapter, a rewired fragment always reloads page 0's app list
            // from scratch.
            setup(getActivity(), getActivity().getPackageManager(), ((OptionsActivity) getActivity()).getAdapterPage());
            ((OptionsActivity) getActivity()).setFragment(this, bundle.getInt("pos"));
        }

        // Page 0: choosing apps. The list stays hidden behind the progress bar until the
        // background task delivers the ordered apps.
        if (bundle.getInt("pos") == 0)
        {
            final View rootView = inflater.inflate(R.layout.page_usages, container, false);
            final ListView mainList = rootView.findViewById(R.id.mainListUsages);
            final ProgressBar progressBar = rootView.findViewById(R.id.progressBar);
            LinearLayout layout = rootView.findViewById(R.id.horizontalLayout);
            FloatingActionButton exclusions = rootView.findViewById(R.id.buttonOpenExclusions);
            final CheckBox systemApps = rootView.findViewById(R.id.checkbox);

            // On this page the exclusions button and every child of the horizontal bar are hidden.
            exclusions.setVisibility(View.GONE);

            for (int i = 0; i < layout.getChildCount(); i++) {
                layout.getChildAt(i).setVisibility(View.GONE);
            }

            // "data" holds the packages already chosen for the plan. They go to the task as its
            // varargs, where they decide the initial check marks. The flag false means the
            // adapter's current checks are not carried over on this first load.
            final String[] arr = new String[bundle.getStringArrayList("data").size()];
            executeAppsTask(bundle.getStringArrayList("data").toArray(arr), systemApps.isChecked(), false, new Callback() {
                @Override
                public void call(ArrayList<String> names, ArrayList<Boolean> checks, ArrayList<Boolean> alreadyCheckedApps,
                                 LinkedHashMap<String, Boolean> m_appCheckedMap, LinkedHashMap<String, String> m_appNamesMap) {
                    // Runs on the main thread from onPostExecute. The adapter takes the parallel
                    // lists and both maps, then gets the plan's "status" string (empty when
                    // absent) before the list is shown.
                    m_adapter.setApplications(names, checks, alreadyCheckedApps, m_appCheckedMap, m_appNamesMap, false);
                    m_adapter.setActive(bundle.getString("status", ""));
                    progressBar.setVisibility(View.GONE);
                    mainList.setVisibility(View.VISIBLE);

                }
            });


            // Hidden here and shown by the callback, so the user never sees an empty list while
            // the task runs.
            mainList.setVisibility(View.GONE);
            mainList.setAdapter(m_adapter);

            mainList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    // A true result from toggleChecked shows the toast that an app can't be
                    // unchecked in an active plan; a false result shows nothing.
                    if(m_adapter.toggleChecked(position)){
                        Toast.makeText(getContext(), "You can't uncheck an app in an active plan", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Toggling system apps reruns the task with the new flag and change set to true.
            // onPostExecute then reads the adapter's current checked packages so choices made
            // since the first load survive. The adapter is cleared before the new lists are set.
            systemApps.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    progressBar.setVisibility(View.VISIBLE);
                    final String[] arr = new String[bundle.getStringArrayList("data").size()];
                    executeAppsTask(bundle.getStringArrayList("data").toArray(arr), isChecked, true, new Callback() {
                        @Override
                        public void call(ArrayList<String> names, ArrayList<Boolean> checks, ArrayList<Boolean> alreadyCheckedApps,
                                         LinkedHashMap<String, Boolean> m_appCheckedMap, LinkedHashMap<String, String> m_appNamesMap) {
                            m_adapter.clear();
                            m_adapter.setApplications(names, checks, alreadyCheckedApps, m_appCheckedMap, m_appNamesMap, true);
                            m_adapter.setActive(bundle.getString("status", ""));
                            progressBar.setVisibility(View.GONE);
                            mainList.setVisibility(View.VISIBLE);

                        }
                    });
                }

            });
            return rootView;
        } else if (bundle.getInt("pos") == 1){

            // Page 1: a list of websites with a text field for adding them.
            final View rootView = inflater.inflate(R.layout.page_websites,container,false);
            websiteText = rootView.findViewById(R.id.editText);

            ListView listView = rootView.findViewById(R.id.listView);
            // The websites saved before this session. When "status" is "start", list positions
            // below its size count as saved ones, and a long press on them is consumed without
            // opening the removal dialog.
            final ArrayList<String> previousData = bundle.getStringArrayList("data");
            ArrayList<String> websites = new ArrayList<>();

            m_websiteAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,websites){
                @Override
                public View getView (final int position, View convertView, ViewGroup parent){
                    View v = super.getView(position, convertView, parent);
                    final TextView item =  v.findViewById(android.R.id.text1);
                    item.setTextColor(Color.BLACK);
                    item.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if(bundle.getString("status", "").equals("start") && previousData.size() > position){
                                return true;
                            }
                            // The positive button gets a null listener here and a real one in
                            // onShow. That handler removes the entry and then dismisses the dialog
                            // explicitly.
                            final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                                    .setPositiveButton(android.R.string.ok, null) //Set to null. We override the onclick
                                    .setNegativeButton(android.R.string.cancel, null)
                                    .create();
                            alertDialog.setTitle("Removing website: " +item.getText());
                            alertDialog.setMessage("Are you sure?");

                            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                @Override
                                public void onShow(DialogInterface dialog) {
                                    Button ok = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                                    ok.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                            //check the key
                                            for (int i = 0; i < m_websiteAdapter.getCount(); i++) {
                                                // The loop only checks that the tapped text is still
                                                // in the list; remove then drops the first entry
                                                // equal to it, so with duplicates one copy goes per
                                                // confirmation.
                                                if(m_websiteAdapter.getItem(i).equals(item.getText())){

                                                    m_websiteAdapter.remove(String.valueOf(item.getText()));
                                                    break;
                                                }
                                            }


                                            alertDialog.dismiss();
                                        }
                                    });
                                }
                            });
                            alertDialog.show();

                            return true;
                        }
                    });

                    return v;
                }

            };
            // Empty strings in the saved list are skipped, so an empty "data" entry never shows as
            // a blank row.
            for(String a : previousData)
                if(!a.isEmpty())
                    m_websiteAdapter.add(a);
            listView.setAdapter(m_websiteAdapter);
            websiteText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // && binds tighter than ||, so this accepts the search or done IME action, or
                    // any key event whose action is ACTION_DOWN or whose key is Enter.
                    if(actionId == EditorInfo.IME_ACTION_SEARCH
                            || actionId == EditorInfo.IME_ACTION_DONE
                            || event != null
                            && (event.getAction() == KeyEvent.ACTION_DOWN
                            || event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                            // An empty field posts a toast through a Handler and adds nothing.
                            if (websiteText.getText().toString().equals("") || websiteText.getText().toString().isEmpty()){
                                new Handler().post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        Toast.makeText(getContext(), "Url cannot be empty", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else{
                                boolean matched = Patterns.WEB_URL.matcher(websiteText.getText().toString()).matches();
                                // Stored as typed; syncData lowercases and trims every entry
                                // before saving.
                                m_websiteAdapter.add(websiteText.getText().toString());
                                websiteText.setText("");
                            }


                    }

                    // Returning false leaves the event unconsumed, so the editor still runs its
                    // default handling for the action.
                    return false;
                }
            });


            return rootView;

        } else if (bundle.getInt("pos") == 2){

            // Page 2: the choice between quick focus and a schedule. Each click updates the static
            // flag at once and reports the choice to the listener.
            final View rootView = inflater.inflate(R.layout.page_scheduling,container,false);
            quick = rootView.findViewById(R.id.radioButton5);
            schedule = rootView.findViewById(R.id.radioButton6);

            quick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isQuickFocus = true;
                    m_listener.callback("quickFocus");
                }
            });

            schedule.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isQuickFocus = false;
                    m_listener.callback("schedule");
                }
            });

            // A missing "quickFocus" argument counts as quick focus, "true" also selects it, and
            // any other string selects the schedule.
            if (bundle.getString("quickFocus") == null){
                quick.setChecked(true);
                isQuickFocus = true;
            }
            else if (bundle.getString("quickFocus").equals("true")){
                quick.setChecked(true);
                isQuickFocus = true;
            }
            else{
                schedule.setChecked(true);
                isQuickFocus = false;
            }

            return rootView;

        }
        else if (bundle.getInt("pos") == 3){
            // Page 3 shows a duration for quick focus or a weekday list for a schedule, using the
            // same null-or-"true" rule as page 2.
            quickSchedule = true;
            if (bundle.getString("quickFocus") == null || bundle.getString("quickFocus").equals("true")){
                final View rootView = inflater.inflate(R.layout.page_quick_focus_time, container, false);

                // The three pickers cover 0 to 99 days, 0 to 23 hours and 0 to 59 minutes;
                // wrapping is off so the values stop at the ends.
                m_daysPicker = rootView.findViewById(R.id.numberPicker2);
                m_daysPicker.setWrapSelectorWheel(false);
                m_daysPicker.setMaxValue(99);

                m_hoursPicker = rootView.findViewById(R.id.numberPicker);
                m_hoursPicker.setWrapSelectorWheel(false);
                m_hoursPicker.setMaxValue(23);

                m_minutesPicker = rootView.findViewById(R.id.numberPicker4);
                m_minutesPicker.setWrapSelectorWheel(false);
                m_minutesPicker.setMaxValue(59);

                // "data" is a total in minutes. For example 1530 gives 1530/1440 = 1 day,
                // remainder 90, then 90/60 = 1 hour and 90%60 = 30 minutes. syncData rebuilds the
                // total as 1440·days + 60·hours + minutes.
                if (bundle.get("data") != null){
                    int diff = Integer.parseInt(bundle.getString("data"));
                    int days = diff / 1440;
                    m_daysPicker.setValue(days);
                    int temp = diff % 1440;
                    int hours = temp / 60;
                    m_hoursPicker.setValue(hours);
                    int mins = temp % 60;
                    m_minutesPicker.setValue(mins);
                }


                return rootView;
            }
            else {
                // The schedule variant reuses the app-list layout. It hides the system-apps
                // checkbox, the exclusions button, the progress bar and the horizontal bar, and
                // turns the list into a multiple-choice list of weekdays.
                final View rootView = inflater.inflate(R.layout.page_usages, container, false);
                CheckBox systemApps = rootView.findViewById(R.id.checkbox);
                systemApps.setVisibility(View.GONE);
                FloatingActionButton exclusions = rootView.findViewById(R.id.buttonOpenExclusions);
                exclusions.setVisibility(View.GONE);
                ProgressBar progressBar = rootView.findViewById(R.id.progressBar);
                progressBar.setVisibility(View.GONE);

                m_daysListView          = rootView.findViewById(R.id.mainListUsages);
                //hide the usages settings
                LinearLayout layout = rootView.findViewById(R.id.horizontalLayout);
                for (int i = 0; i < layout.getChildCount(); i++) {
                    layout.getChildAt(i).setVisibility(View.GONE);
                }

                //set days list
                ArrayList<String> days = new ArrayList<>();
                final View dummyView = new View(getActivity());
                m_daysAdapter = new ArrayAdapter<String>(getActivity(),
                        android.R.layout.simple_list_item_multiple_choice, days) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View v = super.getView(position, convertView, parent);
                        CheckBox check;
                        TextView item = v.findViewById(android.R.id.text1);
                        item.setTextColor(Color.BLACK);
                        check = v.findViewById(android.R.id.checkbox);
                        if (convertView == dummyView) {
                            return check;
                        }
                        return v;
                    }

                };
                // Multiple-choice mode lets the ListView keep the checked positions that syncData
                // reads with getCheckedItemPositions.
                m_daysListView.setAdapter(m_daysAdapter);
                m_daysListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

                // The seven names are added in this fixed order, and these strings are what
                // syncData saves, so "data1" matches only when it holds exactly these spellings.
                m_daysAdapter.add("Monday");
                m_daysAdapter.add("Tuesday");
                m_daysAdapter.add("Wednesday");
                m_daysAdapter.add("Thursday");
                m_daysAdapter.add("Friday");
                m_daysAdapter.add("Saturday");
                m_daysAdapter.add("Sunday");

                // "data1" must be present; each of the seven names found in it is checked at its
                // position, and names not in the list are ignored.
                ArrayList<String> chosenDays = bundle.getStringArrayList("data1");
                for (int i = 0; i < 7; i++)
                    if (chosenDays.contains(m_daysAdapter.getItem(i)))
                        m_daysListView.setItemChecked(i, true);

                return rootView;
            }
        }

        else if (bundle.getInt("pos") == 4) {

                // Page 4: the list of focus intervals. Each entry has the shape "HH:MM - HH:MM",
                // and the floating button adds a new one.
                final View rootView = inflater.inflate(R.layout.page_groups, container, false);
                final ListView mainList = rootView.findViewById(R.id.mainListGroups);


                ArrayList<String> times = new ArrayList<>();

                m_timesAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, times) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View v = super.getView(position, convertView, parent);
                        final TextView item =  v.findViewById(android.R.id.text1);
                        item.setTextColor(Color.BLACK);

                    // A long press opens a confirmation dialog; on OK the first entry equal to the
                    // pressed text is removed.
                    item.setOnLongClickListener(v1 -> {
                        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                                .setPositiveButton(android.R.string.ok, null) //Set to null. We override the onclick
                                .setNegativeButton(android.R.string.cancel, null)
                                .create();
                        alertDialog.setTitle("Removing interval: " + item.getText());
                        alertDialog.setMessage("Are you sure?");
                        alertDialog.setOnShowListener(dialog -> {
                            Button ok = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                            ok.setOnClickListener(view -> {

                                //check the key
                                for (int i = 0; i < m_timesAdapter.getCount(); i++) {
                                    if (m_timesAdapter.getItem(i).equals(item.getText())) {
                                        m_timesAdapter.remove(String.valueOf(item.getText()));
                                        break;
                                    }
                                }

                                alertDialog.dismiss();
                            });
                        });
                        alertDialog.show();
                        return true;
                    });
                        // A tap marks this entry as the one being edited by storing its text in
                        // time, so the picked range later replaces it in place.
                        item.setOnClickListener(v2 -> {
                            time=item.getText().toString();

                                // Splitting on " - " and then ":" gives the four fields; for
                                // "08:30 - 17:00" that is 8, 30, 17 and 0. Text not in that shape
                                // throws while parsing.
                                int startingHour = Integer.parseInt(time.split(" - ")[0].split(":")[0]);//24hours
                                int startingMinutes =Integer.parseInt(time.split(" - ")[0].split(":")[1]);
                                int endingHours =Integer.parseInt(time.split(" - ")[1].split(":")[0]);//24hours
                                int endingMinutes =Integer.parseInt(time.split(" - ")[1].split(":")[1]);

                                Calendar calendar = Calendar.getInstance();
                                // The picker opens with the entry's current times and uses the
                                // system's 24-hour setting. Its result goes to onTimeRangeSelected
                                // on this fragment.
                                MyBottomSheetTimeRangePicker.Companion.tabLabels("Focus from", "Focus until")
                                        .doneButtonLabel("Ok")
                                        .startTimeInitialHour(startingHour)
                                        .startTimeInitialMinute(startingMinutes)
                                        .endTimeInitialHour(endingHours)
                                        .endTimeInitialMinute(endingMinutes)
                                        .newInstance(FragmentPageOptions.this::onTimeRangeSelected, DateFormat.is24HourFormat(getContext()))
                                        .show(getFragmentManager(),"TAG");

                        });
                        return v;
                    }
                };


                // Saved intervals come from "data"; empty strings are skipped.
                for(String a : bundle.getStringArrayList("data"))
                    if(!a.isEmpty())
                        m_timesAdapter.add(a);
                mainList.setAdapter(m_timesAdapter);
                FloatingActionButton floatingActionButton = rootView.findViewById(R.id.buttonAppendGroup);
                floatingActionButton.setOnClickListener(v -> {

                        // A new interval starts with both ends at the current time, and no
                        // interval is being edited, so the picked range is appended.
                        time = null;
                        int startingHour=0;//24hours
                        int startingMinutes=0;
                        int endingHours=0;//24hours
                        int endingMinutes=0;


                        Calendar calendar = Calendar.getInstance();
                        // HOUR_OF_DAY runs from 0 to 23, matching the 24-hour numbers used in the
                        // entries and in onTimeRangeSelected.
                        startingHour =calendar.get(Calendar.HOUR_OF_DAY);//24hours
                        startingMinutes =calendar.get(Calendar.MINUTE);
                        endingHours =calendar.get(Calendar.HOUR_OF_DAY);//24hours
                        endingMinutes =calendar.get(Calendar.MINUTE);
                    MyBottomSheetTimeRangePicker.Companion.tabLabels("Focus from", "Focus until")
                            .doneButtonLabel("Ok")
                            .startTimeInitialHour(startingHour)
                            .startTimeInitialMinute(startingMinutes)
                            .endTimeInitialHour(endingHours)
                            .endTimeInitialMinute(endingMinutes)
                            .newInstance(this::onTimeRangeSelected, DateFormat.is24HourFormat(getContext()))
                            .show(getFragmentManager(),"TAG");

                });

                return rootView;
        }
        else if (bundle.getInt("pos") == 5){
            // Page 5: the kind of limit. Each button reports "usages", "launches" or "block" to
            // the listener as soon as it is clicked.
            final View rootView = inflater.inflate(R.layout.page_questions, container, false);
            RadioButton question1 = rootView.findViewById(R.id.radioButton);
            question1.setOnClickListener(v -> m_listener.callback("usages"));

            m_radioLimitTypeLaunches = rootView.findViewById(R.id.radioButton2);
            m_radioLimitTypeLaunches.setOnClickListener(v -> m_listener.callback("launches"));

            m_radioLimitJustBlock = rootView.findViewById(R.id.radioButton3);
            m_radioLimitJustBlock.setOnClickListener(v -> m_listener.callback("block"));

            // "data" must be present. "usages" and "launches" check their buttons, and any other
            // value checks the block option.
            if (bundle.getString("data").equals("usages"))
                question1.setChecked(true);

            else if (bundle.getString("data").equals("launches"))
                m_radioLimitTypeLaunches.setChecked(true);
            else
                m_radioLimitJustBlock.setChecked(true);

                return rootView;
        }
        else if(bundle.getInt("pos") == 6) {
            // Page 6: limit values. The boolean "type" argument picks the usage-time layout (true)
            // or the launches layout (false).
            type = true;
            final View rootView;
            if(bundle.getBoolean("type")){
                rootView = inflater.inflate(R.layout.page_mode_time, container, false);
                // The minutes picker covers 0 to 59 and the hours picker 0 to 23. The hours picker
                // and its labels start hidden, which is minutes mode.
                m_usagesNumberPicker = rootView.findViewById(R.id.numberPicker);
                m_usagesNumberPicker.setWrapSelectorWheel(false);
                m_usagesNumberPicker.setMaxValue(59);

                final TextView m_minutes = rootView.findViewById(R.id.textView);
                final TextView m_hours = rootView.findViewById(R.id.textView3);
                m_usagesNumberPicker2 = rootView.findViewById(R.id.numberPicker2);
                m_usagesNumberPicker2.setWrapSelectorWheel(false);
                m_usagesNumberPicker2.setMaxValue(23);
                final TextView textView2 = rootView.findViewById(R.id.textView2);

                m_hours.setVisibility(View.INVISIBLE);
                textView2.setVisibility(View.INVISIBLE);
                m_usagesNumberPicker2.setVisibility(View.INVISIBLE);

                m_radioUsagesTypeMinutes = rootView.findViewById(R.id.radioButton2);
                // Minutes mode hides the hours picker and its label. It then moves the minutes
                // picker to the right of numberPicker2 by swapping layout rules; setLayoutParams
                // makes the change take effect.
                m_radioUsagesTypeMinutes.setOnClickListener(view -> {
                    m_usagesNumberPicker2.setVisibility(View.INVISIBLE);
                    textView2.setVisibility(View.INVISIBLE);
                    m_minutes.setVisibility(View.VISIBLE);
                    m_hours.setVisibility(View.INVISIBLE);

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) m_usagesNumberPicker.getLayoutParams();
                    params.removeRule(RelativeLayout.ALIGN_LEFT);
                    params.addRule(RelativeLayout.RIGHT_OF, R.id.numberPicker2);
                    m_usagesNumberPicker.setLayoutParams(params); //causes layout update
                });

                m_radioUsagesTypeHours = rootView.findViewById(R.id.radioButton);
                // Hours mode shows the hours picker and aligns the minutes picker's left edge with
                // the hours label instead.
                m_radioUsagesTypeHours.setOnClickListener(view -> {
                    m_usagesNumberPicker2.setVisibility(View.VISIBLE);
                    textView2.setVisibility(View.VISIBLE);
                    m_minutes.setVisibility(View.INVISIBLE);
                    m_hours.setVisibility(View.VISIBLE);

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) m_usagesNumberPicker.getLayoutParams();
                    params.removeRule(RelativeLayout.RIGHT_OF);
                    params.addRule(RelativeLayout.ALIGN_LEFT, R.id.textView3);
                    m_usagesNumberPicker.setLayoutParams(params); //causes layout update
                });

                // "data1" is a time in seconds. For example 5400 gives 5400/60 = 90, 90%60 = 30
                // minutes, and 5400/3600 = 1 hour. An empty string leaves both pickers at zero.
                if(!bundle.getString("data1").isEmpty()){
                    m_usagesNumberPicker.setValue(Integer.parseInt(bundle.getString("data1")) / 60 % 60);
                    m_usagesNumberPicker2.setValue(Integer.parseInt(bundle.getString("data1")) / 3600);
                }

                // "data2" equal to "true" means hours mode. performClick runs that button's
                // listener, so the hours picker is shown and the layout is switched as if the user
                // had tapped it.
                if(bundle.getString("data2").equals("true"))
                    m_radioUsagesTypeHours.performClick();

            } else {
                // The launches layout has three pickers from 0 to 1000: the launch count, a length
                // and a break, the last two shown in minutes.
                rootView = inflater.inflate(R.layout.page_mode_launches, container, false);
                m_launchesNumberPicker = rootView.findViewById(R.id.numberPicker);
                m_launchesNumberPicker.setWrapSelectorWheel(false);
                m_launchesNumberPicker.setMaxValue(1000);

                m_launchesNumberPicker2 = rootView.findViewById(R.id.numberPicker2);
                m_launchesNumberPicker2.setWrapSelectorWheel(false);
                m_launchesNumberPicker2.setMaxValue(1000);

                m_launchesNumberPicker3 = rootView.findViewById(R.id.numberPicker3);
                m_launchesNumberPicker3.setWrapSelectorWheel(false);
                m_launchesNumberPicker3.setMaxValue(1000);

                // The one-shot m_savedState takes priority over the arguments for all three
                // values.
                String max = m_savedState != null ? m_savedState.getString("data1") : bundle.getString("data1");
                String units = m_savedState != null ? m_savedState.getString("data2") : bundle.getString("data2");
                String freq = m_savedState != null ? m_savedState.getString("data3") : bundle.getString("data3");
                // Empty strings leave a picker at zero. Length and break are stored in seconds and
                // shown in minutes, so "900" shows as 15. syncData multiplies by 60 again.
                if(!max.isEmpty())
                    m_launchesNumberPicker.setValue(Integer.parseInt(max));
                if(!units.isEmpty())
                    m_launchesNumberPicker2.setValue(Integer.parseInt(units) / 60);
                if(!freq.isEmpty())
                    m_launchesNumberPicker3.setValue(Integer.parseInt(freq) / 60);

                // Cleared so a later rebuild of this page falls back to the arguments.
                m_savedState = null;



            }

                return rootView;
        }
        else if(bundle.getInt("pos") == 7){
            // Page 7: plan name plus an active and an inactive protection choice. Each choice is
            // no password, a text password, a numeric length, or force mode.
            final View rootView = inflater.inflate(R.layout.page_metadata, container, false);
            final RadioGroup group1 = rootView.findViewById(R.id.radioGroup);
            final RadioGroup group2 = rootView.findViewById(R.id.radioGroup1);
            m_passwordNumberPicker = rootView.findViewById(R.id.numberPicker);
            m_inactivePasswordNumberPicker = rootView.findViewById(R.id.numberPicker1);
            m_passwordNumberPicker.setWrapSelectorWheel(false);
            m_passwordNumberPicker.setMaxValue(100);
            m_inactivePasswordNumberPicker.setWrapSelectorWheel(false);
            m_inactivePasswordNumberPicker.setMaxValue(100);
            m_passwordText = rootView.findViewById(R.id.editText2);
            m_inactivePasswordText = rootView.findViewById(R.id.editText3);
            final TextView m_nopass = rootView.findViewById(R.id.textView);
            final TextView m_nopass1 = rootView.findViewById(R.id.textView1);
            m_nameText = rootView.findViewById(R.id.editText);
            // Every password widget starts hidden; the radio listeners below show only what the
            // selected choice needs.
            m_nopass.setVisibility(View.GONE);
            m_nopass1.setVisibility(View.GONE);
            m_passwordText.setVisibility(View.GONE);
            m_inactivePasswordText.setVisibility(View.GONE);
            m_passwordNumberPicker.setVisibility(View.GONE);
            m_inactivePasswordNumberPicker.setVisibility(View.GONE);

            // For quick focus the inactive section is hidden entirely, though its widgets still
            // exist and syncData still reads them.
            if (isQuickFocus){
                final TextView hide = rootView.findViewById(R.id.textView11);
                final LinearLayout inactiveLayout = rootView.findViewById(R.id.inactive_layout);
                hide.setVisibility(View.GONE);
                inactiveLayout.setVisibility(View.GONE);
            }

            ((LinearLayout.LayoutParams) group1.getLayoutParams()).height = LinearLayout.LayoutParams.WRAP_CONTENT;

            RadioButton noPass = rootView.findViewById(R.id.radioButton);
            // No password clears both the length and the text, hides both inputs and the length
            // label, and shrinks the group back to its content height.
            noPass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((LinearLayout.LayoutParams) group1.getLayoutParams()).height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    m_passwordNumberPicker.setValue(0);
                    m_passwordText.setText("");
                    m_passwordText.setVisibility(View.GONE);
                    m_passwordNumberPicker.setVisibility(View.GONE);
                    m_nopass.setVisibility(View.GONE);
                }
            });

            RadioButton pass = rootView.findViewById(R.id.radioButton2);
            // Text password shows the text field and resets the length to 0 but keeps any text
            // already typed.
            pass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((LinearLayout.LayoutParams) group1.getLayoutParams()).height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    m_passwordNumberPicker.setValue(0);
                    m_passwordText.setVisibility(View.VISIBLE);
                    m_passwordNumberPicker.setVisibility(View.GONE);
                    m_nopass.setVisibility(View.GONE);
                }
            });

            RadioButton passNum = rootView.findViewById(R.id.radioButton3);
            // Numeric length clears the text, shows the picker and its label, and lets the group
            // fill its parent so the picker has room.
            passNum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((LinearLayout.LayoutParams) group1.getLayoutParams()).height = LinearLayout.LayoutParams.MATCH_PARENT;
                    m_passwordText.setText("");
                    m_passwordNumberPicker.setVisibility(View.VISIBLE);
                    m_nopass.setVisibility(View.VISIBLE);
                    m_passwordText.setVisibility(View.GONE);
                }
            });

            m_radioForceMode = rootView.findViewById(R.id.radioButton4);
            // Force mode clears both the length and the text and hides their inputs, like the
            // no-password choice.
            m_radioForceMode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((LinearLayout.LayoutParams) group1.getLayoutParams()).height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    m_passwordNumberPicker.setValue(0);
                    m_passwordText.setText("");
                    m_passwordText.setVisibility(View.GONE);
                    m_passwordNumberPicker.setVisibility(View.GONE);
                    m_nopass.setVisibility(View.GONE);
                }
            });

            // The four inactive buttons mirror the active ones on the second group, with their own
            // picker, text field and label.
            RadioButton inNoPass = rootView.findViewById(R.id.radioButton11);
            inNoPass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((LinearLayout.LayoutParams) group2.getLayoutParams()).height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    m_inactivePasswordNumberPicker.setValue(0);
                    m_inactivePasswordText.setText("");
                    m_inactivePasswordText.setVisibility(View.GONE);
                    m_inactivePasswordNumberPicker.setVisibility(View.GONE);
                    m_nopass1.setVisibility(View.GONE);
                }
            });

            RadioButton inPass = rootView.findViewById(R.id.radioButton22);
            inPass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((LinearLayout.LayoutParams) group2.getLayoutParams()).height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    m_inactivePasswordNumberPicker.setValue(0);
                    m_inactivePasswordText.setVisibility(View.VISIBLE);
                    m_inactivePasswordNumberPicker.setVisibility(View.GONE);
                    m_nopass1.setVisibility(View.GONE);
                }
            });

            RadioButton inPassNum = rootView.findViewById(R.id.radioButton33);
            inPassNum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((LinearLayout.LayoutParams) group2.getLayoutParams()).height = LinearLayout.LayoutParams.MATCH_PARENT;
                    m_inactivePasswordText.setText("");
                    m_inactivePasswordNumberPicker.setVisibility(View.VISIBLE);
                    m_nopass1.setVisibility(View.VISIBLE);
                    m_inactivePasswordText.setVisibility(View.GONE);
                }
            });

            m_inactiveRadioForceMode = rootView.findViewById(R.id.radioButton44);
            m_inactiveRadioForceMode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((LinearLayout.LayoutParams) group2.getLayoutParams()).height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    m_inactivePasswordNumberPicker.setValue(0);
                    m_inactivePasswordText.setText("");
                    m_inactivePasswordText.setVisibility(View.GONE);
                    m_inactivePasswordNumberPicker.setVisibility(View.GONE);
                    m_nopass1.setVisibility(View.GONE);
                }
            });

            // Both groups start on no password before the stored values are applied.
            pass.setChecked(false);
            passNum.setChecked(false);
            noPass.setChecked(true);
            m_radioForceMode.setChecked(false);
            inPass.setChecked(false);
            inPassNum.setChecked(false);
            inNoPass.setChecked(true);
            m_inactiveRadioForceMode.setChecked(false);


            //add values and visibility from the attributes of the plan
            m_nameText.setText(bundle.getString("data1"));
            // Precedence: a non-empty text password ("data2") wins, then a length other than "0"
            // ("data3"), then force mode when "data4" reads "true". The click runs first because
            // its listener resets the picker and text fields; the stored value is set afterwards
            // so it survives.
            if(!bundle.getString("data2").isEmpty()){
                pass.performClick();
                m_passwordText.setText(bundle.getString("data2"));
            }else if (!bundle.getString("data3").isEmpty() && !bundle.getString("data3").equals("0")){
                // For example "data2" empty and "data3" "6" selects numeric length and leaves the
                // picker at 6.
                passNum.performClick();
                m_passwordNumberPicker.setValue(Integer.parseInt(bundle.getString("data3")));
            } else if (!bundle.getString("data4", "").isEmpty() && Boolean.parseBoolean(bundle.getString("data4"))){
                m_radioForceMode.performClick();
            }

            // The same precedence for the inactive group with "data5" to "data7". "data5" must be
            // present, while "data6" and "data7" default to empty.
            if(!bundle.getString("data5").isEmpty()){
                inPass.performClick();
                m_inactivePasswordText.setText(bundle.getString("data5"));
            } else if(!bundle.getString("data6", "").isEmpty() && !bundle.getString("data6").equals("0")){
                inPassNum.performClick();
                m_inactivePasswordNumberPicker.setValue(Integer.parseInt(bundle.getString("data6")));
            } else if(!bundle.getString("data7", "").isEmpty() && Boolean.parseBoolean(bundle.getString("data7"))){
                m_inactiveRadioForceMode.performClick();
            }

            return rootView;
        }
        else if (bundle.getInt("pos") == 8){
            // Page 8: the start date. The one-shot m_savedDate takes priority over the "data"
            // argument.
            final View rootView = inflater.inflate(R.layout.page_start_from, container, false);

            String value = m_savedDate != null ? m_savedDate : bundle.getString("data");
            m_datePicker = rootView.findViewById(R.id.datePicker);

            // Cleared right after use so the next rebuild reads the arguments again.
            m_savedDate = null;

            // The picker starts on today's date. Every date change calls updateNextButton with
            // "Next".
            final Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            m_datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
                @Override
                public void onDateChanged(DatePicker datePicker, int i, int i1, int i2) {
                    if((m_datePicker.getYear() != i || m_datePicker.getMonth() != i1 || m_datePicker.getDayOfMonth() != i2+1) &&
                            (m_datePicker.getYear() != i || m_datePicker.getMonth() != i1 || m_datePicker.getDayOfMonth() != i2+2) &&
                            (m_datePicker.getYear() != i || m_datePicker.getMonth() != i1 || m_datePicker.getDayOfMonth() != i2))
                        m_listener.updateNextButton("Next");
                    else
                        m_listener.updateNextButton("Next");
                }
            });

            // A stored value's first three colon-separated parts (year, month, day) take the place
            // of today. The month index is zero-based, as with Calendar. "0:0:0:0:0" marks a plan
            // with no start time or one that has ended, not a date, so it leaves today.
            if (value.isEmpty() == false && value.split(":").length >= 3 && value.split(":")[0].equals("0") == false)
                m_datePicker.updateDate(Integer.parseInt(value.split(":")[0]), Integer.parseInt(value.split(":")[1]), Integer.parseInt(value.split(":")[2]));

            // This listener is never removed, so it runs on every layout pass of the tree and
            // calls updateNextButton with "Next" each time.
            m_datePicker.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int year = calendar.get(Calendar.YEAR);
                    int month = calendar.get(Calendar.MONTH);
                    int day = calendar.get(Calendar.DAY_OF_MONTH);

                    if((m_datePicker.getYear() != year || m_datePicker.getMonth() != month || m_datePicker.getDayOfMonth() != day + 1) &&
                            (m_datePicker.getYear() != year || m_datePicker.getMonth() != month || m_datePicker.getDayOfMonth() != day + 2) &&
                            (m_datePicker.getYear() != year || m_datePicker.getMonth() != month || m_datePicker.getDayOfMonth() != day))
                        m_listener.updateNextButton("Next");
                    else
                        m_listener.updateNextButton("Next");
                }
            });


            return rootView;
        }
        else if (bundle.getInt("pos") == 9){
            // Page 9: the end date. It is built like page 8, but the listeners set the button
            // label to "Save".
            final View rootView = inflater.inflate(R.layout.page_end, container, false);

            String value = m_savedDate != null ? m_savedDate : bundle.getString("data");
            m_datePicker = rootView.findViewById(R.id.datePicker);

            m_savedDate = null;

            final Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            m_datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
                @Override
                public void onDateChanged(DatePicker datePicker, int i, int i1, int i2) {
                    if((m_datePicker.getYear() != i || m_datePicker.getMonth() != i1 || m_datePicker.getDayOfMonth() != i2+1) &&
                            (m_datePicker.getYear() != i || m_datePicker.getMonth() != i1 || m_datePicker.getDayOfMonth() != i2+2) &&
                            (m_datePicker.getYear() != i || m_datePicker.getMonth() != i1 || m_datePicker.getDayOfMonth() != i2))
                        m_listener.updateNextButton("Save");
                    else
                        m_listener.updateNextButton("Save");
                }
            });

            // The stored "year:month:day" string is read by the same rule as on the start page.
            if (value.isEmpty() == false && value.split(":").length >= 3 && value.split(":")[0].equals("0") == false)
                m_datePicker.updateDate(Integer.parseInt(value.split(":")[0]), Integer.parseInt(value.split(":")[1]), Integer.parseInt(value.split(":")[2]));

            m_datePicker.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int year = calendar.get(Calendar.YEAR);
                    int month = calendar.get(Calendar.MONTH);
                    int day = calendar.get(Calendar.DAY_OF_MONTH);

                    if((m_datePicker.getYear() != year || m_datePicker.getMonth() != month || m_datePicker.getDayOfMonth() != day + 1) &&
                            (m_datePicker.getYear() != year || m_datePicker.getMonth() != month || m_datePicker.getDayOfMonth() != day + 2) &&
                            (m_datePicker.getYear() != year || m_datePicker.getMonth() != month || m_datePicker.getDayOfMonth() != day))
                        m_listener.updateNextButton("Save");
                    else
                        m_listener.updateNextButton("Save");
                }
            });

            // The no-end-date button sets force mode on the activity and moves to the next step.
            // syncData then saves "-1" as the end instead of the picker's date.
            noEndDate = rootView.findViewById(R.id.no_end_date);
            noEndDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((OptionsActivity)getActivity()).setForceMode(true);
                    ((OptionsActivity)getActivity()).moveNext();
                }
            });

            if(bundle.getString("data4", "").isEmpty() == false && Boolean.parseBoolean(bundle.getString("data4"))){
                noEndDate.setEnabled(true);
            }
            else{
                noEndDate.setEnabled(true);
            }


            return rootView;
        }
        // Any other "pos" gives no view.
        return null;
     }

     /**
      * Delivers the loaded apps to a page: package names in display order, their check states in a
      * parallel list, each package's initial selection, a package-to-checked map, and a map from
      * "label\npackage" to package.
      */
     public interface Callback {
        void call(ArrayList<String> names, ArrayList<Boolean> checks, ArrayList<Boolean> alreadyCheckedApps,
                  LinkedHashMap<String, Boolean> m_appCheckedMap, LinkedHashMap<String, String> m_appNamesMap);
    }

    /**
     * arr lists the plan's chosen packages. checked is passed to getInstalledApps as the
     * system-apps flag. change makes onPostExecute keep the adapter's current checks. onPreExecute
     * captures the context, doInBackground builds the lists, and onPostExecute reorders them and
     * calls callback on the main thread.
     */
    private void executeAppsTask(final String[] arr, final Boolean checked, final Boolean change, final Callback callback){
        new AsyncTask<String, Void, Void>() {

            // Records, in the order the background pass builds l_names, whether each package was
            // in arr.
            public ArrayList<Boolean> alreadyCheckedApps = new ArrayList<>();
            private ArrayList<String> l_names = new ArrayList<>();
            private ArrayList<Boolean> l_checks = new ArrayList<>();
            private PackageManager l_manager;
            private Context l_context;

            private LinkedHashMap<String, String> apps = new LinkedHashMap<>();


            @Override
            protected void onPreExecute() {
                // Taken on the main thread before the background work starts; getActivity must not
                // be null at this point.
                l_context = getActivity();
                l_manager = getActivity().getPackageManager();
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(String... checkedApps) {
                Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
                mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

                // If the lookup throws, apps stays the empty map it was initialised with, and only
                // packages from existing plans get listed.
                try {
                    apps = new InstalledApps().getInstalledApps(l_context, checked);
                } catch (PackageManager.NameNotFoundException e) {
                    e.getMessage();
                }

                // The label lets an insertion skip the rest of the current entry and go straight
                // to the next app once it has placed it.
                entries:
                for (Map.Entry<String, String> entry : apps.entrySet()) {
                    String pkgStr = entry.getKey();
                    // That one package name is never listed.
                    if (pkgStr.equals("com.ixveria.android"))
                        continue; // ignoriraj
                    String appNameStr = entry.getValue();
                    String appName;
                    boolean p = false;
                    // A package already in l_names is skipped, so it appears once.
                    if (!l_names.contains(pkgStr)) {
                        p = false;
                        for (String s : checkedApps)
                            if (s.equals(pkgStr)) {
                                p = true;
                                break;
                            }
                        // Insertion sort that puts selected apps first and then orders each group
                        // by name. Each existing entry's label is looked up and lowercased; a
                        // label that can't be resolved becomes the empty string.
                        for (int i = 0; i < l_names.size(); i++) {
                            try {
                                appName =l_manager.getApplicationLabel(l_manager.getApplicationInfo(l_names.get(i), 0)).toString().toLowerCase();
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                                appName = "";
                            }
                            // Insert before position i if the new app is selected and the one at i
                            // isn't, or both share a state and the new name sorts first. For
                            // example, with [mail (checked), camera (unchecked)] a new unchecked
                            // "browser" fails at 0 and goes in at 1, giving [mail, browser,
                            // camera].
                            if ((p && !l_checks.get(i)) || (appNameStr.compareTo(appName) < 0 && p == l_checks.get(i))) {
                                l_names.add(i, pkgStr);
                                l_checks.add(i, p);
                                alreadyCheckedApps.add(i, p);
                                continue entries;
                            }
                        }
                        // No earlier spot was found, so the app goes at the end with its selection
                        // state.
                        if (p) {
                            l_names.add(pkgStr);
                            l_checks.add(true);
                            alreadyCheckedApps.add(true);
                        } else {
                            l_names.add(pkgStr);
                            l_checks.add(false);
                            alreadyCheckedApps.add(false);
                        }
                    }
                }

                //add the apps of the existing plans that are not listed yet
                for(Intent intent : ServiceMain.mPlans) {
                    // Packages named in existing plans but missing from the installed list are
                    // appended at the end, checked when they are in arr. Each plan Intent must
                    // carry an "apps" string list.
                    for (String str : intent.getStringArrayListExtra("apps")) {

                        boolean a = false;
                        for (String s : l_names)
                            if (s.equals(str))
                                a = true;
                        if (a || str.equals("com.ixveria.android"))
                            continue; // ignoriraj


                        // Unlike installed apps, these are appended without sorting.
                        l_names.add(str);

                        a = false;
                        for (String s : checkedApps)
                            if (s.equals(str)) {
                                a = true;
                                break;
                            }
                        if (a) {
                            l_checks.add(true);
                            alreadyCheckedApps.add(true);
                        } else {
                            l_checks.add(false);
                            alreadyCheckedApps.add(false);
                        }
                    }
                }

                return null;
            }

            // Runs on the main thread. It rebuilds the order through Util.filterPackages and hands
            // the result to the page.
            protected void onPostExecute(Void result){
                LinkedHashMap<String, Boolean> appCheckedMap = new LinkedHashMap<>();
                LinkedHashMap<String, String> appNamesMap = new LinkedHashMap<>();
                for(int i = 0; i < l_names.size(); i++){
                    appCheckedMap.put(l_names.get(i), l_checks.get(i));
                    ApplicationInfo ai = null;
                    try {
                        ai = l_context.getPackageManager().getApplicationInfo(l_names.get(i), 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        // Ignore
                    }
                    // An app whose info can't be found is labelled "Unknown".
                    String applicationName = (ai != null) ? l_context.getPackageManager().getApplicationLabel(ai).toString() : "Unknown";
                    // The map is keyed by label and then package, so it sorts by label and two
                    // packages with the same label, or two that can't be resolved ("Unknown"),
                    // both stay.
                    appNamesMap.put(applicationName + "\n" + l_names.get(i), l_names.get(i));
                }
                // The map is passed through InstalledApps.sortMap and its result replaces it.
                appNamesMap = InstalledApps.sortMap(appNamesMap);
                ArrayList<String> appNames = new ArrayList<>();

                // Both lists are emptied and refilled in the order filterPackages returns, with
                // its checked list first and then the unchecked one.
                l_names.clear();
                l_checks.clear();

                ArrayList<String> checkedApps = new ArrayList<>();
                if(change) // keep the apps checked so far when the system apps toggle changes
                    checkedApps = m_adapter.getCheckedPkgs();

                // With change false, an empty list is passed here; with change true, the adapter's
                // currently checked packages are passed.
                PackageData d = Util.filterPackages(appCheckedMap, appNamesMap, "", false, checkedApps);
                appNames.addAll(d.getChecked());
                appNames.addAll(d.getUnchecked());

                l_names.addAll(appNames);
                //load the checked / unchecked state from "appCheckedMap" if user meanwhile toggled the state
                for(String appName : appNames){
                    // When change is set, any package the adapter had checked is forced to true in
                    // both l_checks and appCheckedMap. Otherwise the state comes from
                    // appCheckedMap.
                    if(change && checkedApps.contains(appName)){
                        l_checks.add(true);
                        appCheckedMap.put(appName, true);
                    } else
                        l_checks.add(appCheckedMap.get(appName));
                }
                // The same l_names and l_checks objects this task holds are handed to the
                // callback.
                callback.call(l_names, l_checks, alreadyCheckedApps, appCheckedMap, appNamesMap);

            }
        }.execute(arr);
    }
    /**
     * Writes the current page's widget values into the arguments and reports them to m_listener.
     * Every path returns true. Pages 0, 1 and 4 save lists; the others save one value at a time by
     * reusing a one-element list.
     */
    public Boolean syncData(){

        final Bundle bundle = getArguments();
        ArrayList<String> data = new ArrayList<>();

        if(bundle.getInt("pos") == 0){
            // Until the adapter reports it is loaded, nothing is saved, so stopping before the
            // task finishes keeps the previous "data".
            if(!m_adapter.isLoaded())
                return true;

            // Entries whose second field is "true" contribute their first field to the saved list.
            for(int i = 0; i < m_adapter.getCount(); i++){
                if(m_adapter.getData(i)[1].equals("true"))
                    data.add(m_adapter.getData(i)[0]);
            }
            getArguments().putStringArrayList("data", data);
            m_listener.saveData(ListenerAdapterFragment.ListenerAdapterFragmentDataType.APPS, data);
            return true;
        }else {
            ArrayAdapter<String> adapter = null;
            ListenerAdapterFragment.ListenerAdapterFragmentDataType type = null;

            if(bundle.getInt("pos") == 1){
                //checks the last entered website
                if (!websiteText.getText().toString().equals("") && !websiteText.getText().toString().isEmpty()){
                    boolean matched = Patterns.WEB_URL.matcher(websiteText.getText().toString()).matches();
                    // Text still in the field is added first, so a website typed but not submitted
                    // is saved too.
                    m_websiteAdapter.add(websiteText.getText().toString());
                    websiteText.setText("");
                }
                adapter = m_websiteAdapter;
                type = ListenerAdapterFragment.ListenerAdapterFragmentDataType.WEBSITES;
            }

            else if (bundle.getInt("pos") ==  2)
            {
                //set the toggle of quick / schedule focus from the toggle
                Bundle args = getArguments();
                // Saved as the string "true" or "false", the same form the page reads back from
                // "quickFocus".
                data.add(quick.isChecked()+"");
                m_listener.saveData(ListenerAdapterFragment.ListenerAdapterFragmentDataType.QUICK_FOCUS, data);
                args.putString("quickFocus", quick.isChecked()+"");
                return true;
            }
            else if (bundle.getInt("pos") == 3){
                Bundle args = getArguments();

                // m_daysPicker is set only when page 3 built the duration view, and m_daysListView
                // only when it built the weekday view.
                if(m_daysPicker != null){
                    //quick focus times
                    int days = 1440 * m_daysPicker.getValue();
                    int hours = 60 * m_hoursPicker.getValue();
                    int mins = m_minutesPicker.getValue();
                    // For example 1 day, 2 hours and 5 minutes give 1440 + 120 + 5 = 1565 minutes.
                    int res = days + hours + mins;
                    String timeQuick = res + "";
                    data.add(timeQuick);
                    m_listener.saveData(ListenerAdapterFragment.ListenerAdapterFragmentDataType.QUICK_FOCUS_TIME, data);
                    args.putString("data", timeQuick);
                }

                if(m_daysListView != null){
                    //days of the scheduled focus
                    ListenerAdapterFragment.ListenerAdapterFragmentDataType t = ListenerAdapterFragment.ListenerAdapterFragmentDataType.DAYS;
                    // The array can hold false entries for unchecked rows, so only true values
                    // count. Keys are list positions, which keeps the days in Monday-to-Sunday
                    // order.
                    SparseBooleanArray checked = m_daysListView.getCheckedItemPositions();
                    for (int i = 0; i < checked.size(); i++)
                        if (checked.valueAt(i))
                            data.add(m_daysAdapter.getItem(checked.keyAt(i)));
                    m_listener.saveData(t, data);
                    args.putStringArrayList("data1", data);
                }
                return true;
            }
            else if (bundle.getInt("pos") == 4){
                // The interval strings are collected below, lowercased and trimmed, and saved as
                // TIMES.
                adapter = m_timesAdapter;
                type = ListenerAdapterFragment.ListenerAdapterFragmentDataType.TIMES;
            }
            else if (bundle.getInt("pos") == 5)
                return true;
            else if (bundle.getInt("pos") == 6){
                Bundle args = getArguments();
                String value;
                // m_radioUsagesTypeMinutes is set only by the usage-time layout. value is "true"
                // when hours mode is checked and "false" otherwise.
                if(m_radioUsagesTypeMinutes != null) {
                    //usages limiting mode

                    if (m_radioUsagesTypeHours.isChecked())
                        value = m_radioUsagesTypeHours.isChecked() + "";
                    else
                        value = m_radioUsagesTypeHours.isChecked() + "";

                    // Each saveData call gets this one list with its only element replaced by the
                    // next value.
                    data.add(value);
                    args.putString("data2", value);
                    m_listener.saveData(ListenerAdapterFragment.ListenerAdapterFragmentDataType.USAGES_TYPE, data);

                    if(m_radioUsagesTypeMinutes.isChecked())
                        value =(m_usagesNumberPicker.getValue() * 60) + "";
                    else
                        value = (m_usagesNumberPicker.getValue() * 60 + m_usagesNumberPicker2.getValue() * 3600) + "";
                    // Minutes mode saves minutes·60 seconds; otherwise hours count too. For
                    // example 1 hour 30 minutes gives 30·60 + 1·3600 = 5400.
                    data.set(0, value);
                    m_listener.saveData(ListenerAdapterFragment.ListenerAdapterFragmentDataType.USAGES_TIME, data);
                    args.putString("data1", value);

                }
                // m_launchesNumberPicker is set only by the launches layout. The count is saved as
                // is.
                if(m_launchesNumberPicker != null){
                    //launches limiting mode

                    value = m_launchesNumberPicker.getValue() + "";
                    data.add(value);
                    args.putString("data1", value);
                    m_listener.saveData(ListenerAdapterFragment.ListenerAdapterFragmentDataType.LAUNCHES_COUNT, data);

                    // Length and break are saved in seconds: a picker value of 15 becomes "900".
                    value = (m_launchesNumberPicker2.getValue() * 60) + "";
                    data.set(0, value);
                    args.putString("data2", value);
                    m_listener.saveData(ListenerAdapterFragment.ListenerAdapterFragmentDataType.LAUNCHES_LENGTH, data);


                    value = (m_launchesNumberPicker3.getValue() * 60) + "";
                    data.set(0, value);
                    args.putString("data3", value);
                    m_listener.saveData(ListenerAdapterFragment.ListenerAdapterFragmentDataType.LAUNCHES_BREAKS, data);

                }

                return true;
            }
            else if (bundle.getInt("pos") == 7){
                // Seven values go out in turn, each under the argument key that the page 7 view
                // reads back: data3, data6, data2, data5, data4, data7, then data1.
                Bundle args = getArguments();
                String value, value1;

                //save active password length
                value = (m_passwordNumberPicker.getValue())+"";
                data.add(value);
                args.putString("data3", value);
                m_listener.saveData(ListenerAdapterFragment.ListenerAdapterFragmentDataType.PASSWORD_LENGTH, data);

                //save inactive password length
                value = (m_inactivePasswordNumberPicker.getValue())+"";
                data.set(0, value);
                args.putString("data6", value);
                m_listener.saveData(ListenerAdapterFragment.ListenerAdapterFragmentDataType.INACTIVE_PASSWORD_LENGTH, data);


                //save active text password
                value = (m_passwordText.getText()) + "";
                data.set(0, value);
                args.putString("data2", value);
                m_listener.saveData(ListenerAdapterFragment.ListenerAdapterFragmentDataType.PASSWORD, data);

                //save inactive text password
                value = (m_inactivePasswordText.getText()) + "";
                data.set(0, value);
                args.putString("data5", value);
                m_listener.saveData(ListenerAdapterFragment.ListenerAdapterFragmentDataType.INACTIVE_PASSWORD, data);

                //save active force mode
                value = (m_radioForceMode.isChecked())+"";
                data.set(0, value);
                args.putString("data4", value);
                m_listener.saveData(ListenerAdapterFragment.ListenerAdapterFragmentDataType.FORCE_MODE, data);

                //save inactive force mode
                value = (m_inactiveRadioForceMode.isChecked())+"";
                data.set(0, value);
                args.putString("data7", value);
                m_listener.saveData(ListenerAdapterFragment.ListenerAdapterFragmentDataType.INACTIVE_FORCE_MODE, data);


                //save name
                value = (m_nameText.getText()) + "";
                data.set(0, value);
                args.putString("data1", value);
                m_listener.saveData(ListenerAdapterFragment.ListenerAdapterFragmentDataType.NAME, data);

                return true;
            }
            else if (bundle.getInt("pos") == 8){
                Bundle args = getArguments();
                // The date is saved as year, zero-based month and day, followed by two zero
                // fields, all joined by colons. The same shape is parsed back when the page is
                // rebuilt.
                String d = m_datePicker.getYear() + ":" + m_datePicker.getMonth() + ":" + (m_datePicker.getDayOfMonth() + ":" + 0 + ":" + 0);
                data.add(d);
                args.putString("data", d);
                m_listener.saveData(ListenerAdapterFragment.ListenerAdapterFragmentDataType.START_FROM, data);
                return true;
            }

            else if (bundle.getInt("pos") == 9){
                Bundle args = getArguments();
                // Force mode is set by the no-end-date button, and saves "-1" instead of a date.
                if(((OptionsActivity)getActivity()).getForceMode()){
                    data.add("-1");
                    args.putString("data", "-1");
                }
                else{
                    String d = m_datePicker.getYear() + ":" + m_datePicker.getMonth() + ":" + (m_datePicker.getDayOfMonth() + ":" + 0 + ":" + 0);
                    data.add(d);
                    args.putString("data", d);
                }
                m_listener.saveData(ListenerAdapterFragment.ListenerAdapterFragmentDataType.END_ON, data);
            }
            // Only pages 1 and 4 set adapter, so only their list entries are collected here, each
            // lowercased and trimmed.
            if (adapter != null){
                for (int i = 0; i < adapter.getCount(); i++)
                    data.add(adapter.getItem(i).toLowerCase().trim());
            }
            if (type != null) {
                // Storing the list under "data" lets a rebuilt page show exactly what was saved.
                getArguments().putStringArrayList("data", data);
                m_listener.saveData(type, data);
            }

            return true;
        }
    }
    /**
     * Runs syncData whenever the fragment stops, so leaving a page or the app saves its current
     * values.
     */
    public void onStop() {
        syncData();
        super.onStop();
    }

    /**
     * Results without data are ignored. Otherwise the "hour1", "minute1", "hour2" and "minute2"
     * extras are joined into "h:m - h:m" as given, without zero padding.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null)
            return;
        // With a "time" extra, the entry equal to it is replaced at the same position. If no entry
        // matches, nothing is added.
        if (data.getStringExtra("time") != null){
            for (int i = 0; i < m_timesAdapter.getCount(); i++)
                if(m_timesAdapter.getItem(i).equals(data.getStringExtra("time"))){
                    m_timesAdapter.remove(data.getStringExtra("time"));
                    m_timesAdapter.insert(data.getStringExtra("hour1") + ":" + data.getStringExtra("minute1") + " - " + data.getStringExtra("hour2") + ":" + data.getStringExtra("minute2"), i);
                    return;
                }

            return;
        }
        // Without a "time" extra, the new interval is appended.
        m_timesAdapter.add(data.getStringExtra("hour1") + ":" + data.getStringExtra("minute1") + " - " + data.getStringExtra("hour2") + ":" + data.getStringExtra("minute2"));
    }
    /**
     * Receives the range chosen in the bottom-sheet picker for page 4. It replaces the entry being
     * edited or appends a new one.
     */
    public void onTimeRangeSelected(int startingHour, int startingMinutes,
                                    int endingHours, int endingMinutes) {
        // An end of 0:00 is refused with a toast and nothing changes in the list.
        if(endingHours==0 && endingMinutes==0 && endingHours==0 && endingMinutes==0){
            Toast.makeText(requireContext(), "End Time should be 23:59 latest", Toast.LENGTH_LONG).show();

        }else{
            for (int i = 0; i < m_timesAdapter.getCount(); i++) {
                if (m_timesAdapter.getItem(i).equals(time)) {
                    m_timesAdapter.remove(time);
                    // Each field is padded to two digits, so 8, 5, 17 and 0 become "08:05 -
                    // 17:00". The new text takes the edited entry's index.
                    m_timesAdapter.insert(new DecimalFormat("00").format(startingHour) + ":" + new DecimalFormat("00").format(startingMinutes)
                            + " - " + new DecimalFormat("00").format(endingHours) + ":" + new DecimalFormat("00").format(endingMinutes), i);
                    return;
                }
            }
            // When time is null or matches no entry, the range is appended at the end.
            m_timesAdapter.add(new DecimalFormat("00").format(startingHour) + ":" + new DecimalFormat("00").format(startingMinutes)
                    + " - " + new DecimalFormat("00").format(endingHours) + ":" + new DecimalFormat("00").format(endingMinutes));

        }
    }
}
