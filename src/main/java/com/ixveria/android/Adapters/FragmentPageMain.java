/*
 * Shows one page of the main screen as a list backed by an AdapterListItem. When the "pos"
 * argument is 0 it is the groups page; otherwise it is a usages page filtered by a date range.
 * loadData fills the adapter from SQLite, using Table_main when pos is 1 and Table_groups for any
 * other value. The host normally supplies the context, package manager and MainListener through
 * setup. When setup was not called, checkReferences and onCreateView take them from the hosting
 * activity, which must then be a MainActivity implementing MainListener. The adapter reports
 * clicks back here to open a summary, open the editor or request a password check.
 */
package com.ixveria.android.Adapters;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.ixveria.android.Activities.MainActivity;
import com.ixveria.android.Activities.OptionsActivity;
import com.ixveria.android.Activities.SummaryActivity;
import com.ixveria.android.Listeners.MainListener;
import com.ixveria.android.R;
import com.ixveria.android.Utils.DBHelper;
import com.ixveria.android.Utils.FunctionsFormat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * setup
 * loadData - loads data from SQLite
 * callback - display summary of selected item on another activity
 * editCallback - returns back selected item to be able to edit
 */
public class FragmentPageMain extends Fragment implements ListenerPageMainFragment {
    /**
     * Each is set by setup, or filled later from the hosting activity by checkReferences or
     * onCreateView; m_packageManager is only handed to the adapter that setup creates.
     */
    private Context m_context;
    private PackageManager m_packageManager;
    private AdapterListItem m_adapter;
    private MainListener m_mainListener;

    /**
     * Must stay public and argument-free because Android re-creates fragments by reflection; such
     * an instance gets its references later through checkReferences or onCreateView.
     */
    public FragmentPageMain() {
        Log.d("MainActivity", "FragmentPageMain: constructor");
    }

    /**
     * Replaces any earlier adapter with an empty one, so call it before onCreateView binds the
     * list; a later call leaves the shown list on the old adapter.
     */
    public void setup(Context context, PackageManager pm, MainListener listener) {
        m_context = context;
        m_packageManager = pm;
        m_mainListener = listener;
        m_adapter = new AdapterListItem(m_context, m_packageManager, new ArrayList<String>());
    }

    /**
     * Returns 0 instead of failing while no adapter exists yet.
     */
    public int getCount() {
        if (m_adapter != null)
            return m_adapter.getCount();
        else
            return 0;
    }

    /**
     * Needs the adapter already created by setup or onCreateView; neither this nor removeGroup
     * checks for null.
     */
    public void addGroup(Intent intent) {
        m_adapter.appendValue(intent, false);
    }

    public void removeGroup(Intent intent) {
        m_adapter.removeValue(intent);
    }

    /**
     * Fills only the references that are still null, keeping anything given to setup; the fragment
     * must be attached, and the activity must implement MainListener or the cast throws.
     */
    void checkReferences() {
        if (m_adapter == null)
            m_adapter = new AdapterListItem(getActivity(), getActivity().getPackageManager(), new ArrayList<String>());

        if (m_mainListener == null)
            m_mainListener = (MainListener) getActivity();

        if (m_context == null)
            m_context = getActivity();
    }

    /**
     * Empties the adapter in memory first, then removes the table's rows; nothing is reloaded
     * afterwards.
     */
    public void clearData(int pos) {
        checkReferences();

        m_adapter.clear();

        String tableName;
        if (pos == 1)
            tableName = DBHelper.DB_TABLE_NAME_MAIN;
        else
            tableName = DBHelper.DB_TABLE_NAME_GROUPS;

        SQLiteDatabase db = DBHelper.getInstance(m_context).getWritableDatabase();

        // A null where clause makes delete remove every row of the table.
        if (db.isOpen())
            db.delete(tableName, null, null);
    }

    @Override
    public void reloadData(int pos) {
        loadData(pos);
    }

    public void loadData(int pos) {
        checkReferences();
        // Clearing first means repeated loads rebuild the list instead of adding duplicate rows.
        m_adapter.clear();

        // Only the cursor is closed below; the database belongs to the shared DBHelper instance
        // and stays open.
        SQLiteDatabase db = DBHelper.getInstance(m_context).getReadableDatabase();
        String[] columns = new String[]{"*"};
        String tableName;

        if (pos == 1)
            tableName = DBHelper.DB_TABLE_NAME_MAIN;
        else
            tableName = DBHelper.DB_TABLE_NAME_GROUPS;

        Cursor c = db.query(tableName, columns, null, null, null, null, null);
        if (c.moveToFirst()) {
            do {
                // Columns 2 to 5 are durations, launches, isExclusion and days, following
                // DB_CREATE_TABLE_MAIN; rows naming this app's own package, or whose isExclusion
                // is anything but "false", are skipped.
                if (pos == 1) {
                    // .getString(1) is the index of name
                    if (!c.getString(1).equals("com.ixveria.android") &&
                            c.getString(4).equals("false"))
                        m_adapter.appendValue(
                            c.getString(1),
                            c.getString(2),
                            c.getString(3),
                            c.getString(4),
                            c.getString(5)
                        );
                } else {
                    // Each group row becomes one Intent keyed by column name, so the column order
                    // of Table_groups does not matter here.
                    Intent groupIntent;
                    ArrayList<String> intentAdditionalData = new ArrayList<>();

                    // These four columns hold lists joined with "__--__"; every other column
                    // becomes a plain string extra.
                    intentAdditionalData.add("apps");
                    intentAdditionalData.add("websites");
                    intentAdditionalData.add("days");
                    intentAdditionalData.add("times");

                    groupIntent = new Intent();

                    for (int i = 0; i < c.getColumnCount(); i++) {
                        if (intentAdditionalData.contains(c.getColumnName(i))) {
                            // A NULL list column still yields the extra, as an empty list.
                            if (c.getString(i) == null) {
                                groupIntent.putExtra(c.getColumnName(i),
                                        new ArrayList<String>());
                            } else {
                                // split drops trailing empty pieces, so "a__--__b__--__" yields
                                // [a, b].
                                String[] stringArray = c.getString(i).split("__--__");

                                ArrayList<String> arrayList = new ArrayList();
                                for (String s : stringArray)
                                    arrayList.add(s);

                                groupIntent.putExtra(c.getColumnName(i), arrayList);
                            }
                        } else {
                            groupIntent.putExtra(c.getColumnName(i), c.getString(i));
                        }
                    }

                    m_adapter.appendValue(groupIntent, true);
                }
            } while (c.moveToNext());
        }
        c.close();

        // Sorting and filtering apply only to usages; group rows keep the cursor's order.
        if (pos == 1) {
            m_adapter.sortData();
            m_adapter.performFilter();
        }
    }

    //
    // Called from AdapterListItem
    //
    @Override
    public void callback(Intent data) {
        // Started through the activity, so the result for request code 1 goes to the activity's
        // onActivityResult, not this fragment's.
        Intent startSummary = new Intent(getActivity(), SummaryActivity.class);
        startSummary.putExtra("data", data);
        getActivity().startActivityForResult(startSummary, 1);
    }

    //
    // Called from AdapterListItem
    //
    @Override
    public void editCallback(Intent data) {
        // Marks the intent as an edit and opens the editor with it, as home does for an "edit"
        // result. The group's uuid key is then removed from both preference files, with each
        // commit written synchronously.
        data.putExtra("result_code", "edit");
        // Relies on m_context already set by setup or checkReferences.
        Intent intent = new Intent(m_context, OptionsActivity.class);
        intent.putExtra("data", data);
        getActivity().startActivityForResult(intent, 1);

        SharedPreferences.Editor prefsEditor = m_context.getSharedPreferences("ixveria_pref2", Context.MODE_PRIVATE).edit();
        SharedPreferences.Editor prefsEditor2 = m_context.getSharedPreferences("ixveria_pref", Context.MODE_PRIVATE).edit();
        prefsEditor.remove(data.getStringExtra("uuid"));
        prefsEditor2.remove(data.getStringExtra("uuid"));
        prefsEditor2.commit();
        prefsEditor.commit();
    }

    @Override
    public void checkPassword(Intent data, MainListener.CHECK_CODE code) {
        // Passes the request on unchanged to the MainListener from setup or from the activity.
        m_mainListener.checkPassword(data, code);
    }


    //
    // Fragment - START
    //
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A "pos" argument is required; without arguments the getInt calls below throw.
        final Bundle bundle = this.getArguments();

        // A null adapter means setup was skipped; the host must then be a MainActivity, and
        // setFragment hands it this instance for its page position.
        if (m_adapter == null) {
            m_adapter = new AdapterListItem(getActivity(), getActivity().getPackageManager(), new ArrayList<String>());

            if (m_mainListener == null)
                m_mainListener = (MainListener) getActivity();

            ((MainActivity)getActivity()).setFragment(this, bundle.getInt("pos"));
        }

        // Set on every view creation so adapter callbacks reach this fragment, whichever path
        // created the adapter.
        m_adapter.setCallback(this);

        // The groups page binds the list without loading, so it shows what the adapter already
        // holds.
        if (bundle.getInt("pos") == 0) {
            View layout = inflater.inflate(R.layout.page_groups, container, false);
            ListView mainList = layout.findViewById(R.id.mainListGroups);
            mainList.setAdapter(m_adapter);
            return layout;
        } else {
            View layout = inflater.inflate(R.layout.page_usages, container, false);
            final ListView mainList = layout.findViewById(R.id.mainListUsages);
            final ProgressBar progressBar = layout.findViewById(R.id.progressBar);
            final Button buttonDate1 = layout.findViewById(R.id.buttonDate1);
            final Button buttonDate2 = layout.findViewById(R.id.buttonDate2);
            CheckBox checkBox = layout.findViewById(R.id.checkbox);
            checkBox.setVisibility(View.GONE);

            if (buttonDate1.getText().length() == 0)
                buttonDate1.setText("FROM "+DateFormat.getDateFormat(getActivity()).format(new Date()));
            if (buttonDate2.getText().length() == 0)
                buttonDate2.setText("TO "+DateFormat.getDateFormat(getActivity()).format(new Date()));

            final View.OnClickListener onDateClickListener = new View.OnClickListener() {
                  @Override
                  public void onClick(final View view) {
                      // The picker opens on today each time, not on the date chosen before.
                      final Calendar calendar = Calendar.getInstance();
                      final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
                          @Override
                          public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                              // DatePicker months start at 0, so month 2 and day 5 give "3/5/"
                              // plus the year, the unpadded form of
                              // FunctionsFormat.getCurrentDateString.
                              String selectedDate =
                                      String.valueOf(month + 1) + "/" +
                                      String.valueOf(day) + "/" +
                                      String.valueOf(year);
                              String prefix = "";
                              // One listener serves both buttons; any view other than buttonDate1
                              // sets the upper bound.
                              if (view == buttonDate1) {
                                  m_adapter.setFilterByType(AdapterListItem.FILTER_TYPE.DATE_FROM, selectedDate);
                                  prefix = "From ";
                              }
                              else {
                                  m_adapter.setFilterByType(AdapterListItem.FILTER_TYPE.DATE_TILL, selectedDate);
                                  prefix = "To ";
                              }

                              // Reloads from the database and filters again with the new bound.
                              loadData(bundle.getInt("pos"));
                              m_adapter.performFilter();

                              java.text.DateFormat dateFormat = DateFormat.getDateFormat(getActivity());
                              ((Button)view).setText(prefix + dateFormat.format(FunctionsFormat.getDateFromString(selectedDate)));
                          }
                      };

                      DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), date,
                              calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                              calendar.get(Calendar.DAY_OF_MONTH));

                      datePickerDialog.show();
                  }
              };

            Calendar c = Calendar.getInstance();

            // Both bounds start at today, in the same month/day/year form the picker builds, and
            // are set before the first load and filter.
            String defaultDate = String.valueOf(c.get(Calendar.MONTH) + 1) + "/"
                    + String.valueOf(c.get(Calendar.DAY_OF_MONTH)) + "/"
                    + String.valueOf(c.get(Calendar.YEAR));

            m_adapter.setFilterByType(AdapterListItem.FILTER_TYPE.DATE_FROM, defaultDate);
            m_adapter.setFilterByType(AdapterListItem.FILTER_TYPE.DATE_TILL, defaultDate);

            loadData(bundle.getInt("pos"));
            m_adapter.performFilter();

            buttonDate1.setOnClickListener(onDateClickListener);
            buttonDate2.setOnClickListener(onDateClickListener);
            // loadData ran synchronously above, so the progress bar is hidden before the list is
            // bound.
            progressBar.setVisibility(View.GONE);
            mainList.setAdapter(m_adapter);

            return layout;
        }
    }

    @Override
    public void onResume() {
        Log.e("DEBUG", "onResume of HomeFragment");
        super.onResume();

        // Redraws from the adapter's current contents without reading the database; onCreateView
        // has ensured m_adapter exists.
        m_adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
