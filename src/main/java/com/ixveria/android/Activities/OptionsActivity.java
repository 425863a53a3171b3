/*
 * Runs a multi-page ViewPager wizard that builds or edits a group, with an AdapterPageOptions
 * holding both the pages and the data entered on them. One OnPageChangeListener sets the toolbar
 * title, the progress icon and the Next/Save label for each page. It also skips pages by calling
 * setCurrentItem again, depending on the quick-focus flag, the chosen days and times, and the
 * focus type. The Previous and Next buttons call syncData on the adapter before moving, and the
 * last pages call the adapter's callback. The unfinished group is stored as the Table_settings row
 * named editingGroup in onStop and read back in onCreate when saved state exists; a fresh start,
 * the OK choice on back, and callback(Intent) delete that row.
 */
package com.ixveria.android.Activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.ixveria.android.Adapters.AdapterPageOptions;
import com.ixveria.android.Adapters.FragmentPageOptions;
import com.ixveria.android.Listeners.ListenerOptionsAdapter;
import com.ixveria.android.R;
import com.ixveria.android.Utils.DBHelper;

import java.util.Calendar;
import java.util.List;

/**
 * Represent the group creator/editor activity.
 * It is the container of all the fragments used to configurate a group.
 */
public class OptionsActivity extends FragmentActivity implements ListenerOptionsAdapter {

    //Adapter for ViewPager
    private AdapterPageOptions     m_adapterPage;

    //View object to display fragments
    ViewPager            m_viewPager;

    //Next button
    Button               m_buttonNext;

    /**
     * Changed only through setForceMode and read only through getForceMode; nothing else in this
     * class uses it.
     */
    private boolean      forceMode =  false;

    /**
     * Holds whichever of pages 3, 5 or 7 was selected last, so the skip logic for pages 4 and 6
     * can tell whether the user arrived moving forward or backward.
     */
    private int          previousPosition = 0;

    /**
     * Only logs; views and the adapter are created in onCreate.
     */
    public OptionsActivity(){
        Log.d("MainActivity", "options: constructor");
    }

    /**
     * Gets every installed application from the PackageManager and hands each package name to
     * ActivityManager.killBackgroundProcesses, except the names excluded by the check below.
     */
    public void killall() {
        PackageManager pm = getPackageManager();
        //get a list of installed apps.
        final List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        // One ActivityManager is fetched before the loop and reused for each package.
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

        ApplicationInfo packageInfo;
        for (ApplicationInfo aPackage : packages) {
                packageInfo = aPackage;
                // Each package has its own try block, so an exception for one package is printed
                // and the loop moves on to the next.
                try {
                    // Skips only packages whose name contains all three of "ixveria", "system" and
                    // "UI". Every other installed package, including this app's own, is passed to
                    // killBackgroundProcesses.
                    if (!(packageInfo.packageName.contains("ixveria") && packageInfo.packageName.contains("system") && packageInfo.packageName.contains("UI"))) {
                        am.killBackgroundProcesses(packageInfo.packageName);
                    }
                    // These three log lines run for every package, whether or not it was skipped.
                    Log.d("kill", "Installed package :" + packageInfo.packageName);
                    Log.d("kill", "Source dir : " + packageInfo.sourceDir);
                    Log.d("kill", "Launch Activity :" + pm.getLaunchIntentForPackage(packageInfo.packageName));
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * super.onBackPressed is not called, so the back key only opens this dialog and the activity
     * closes only through OK.
     */
    @Override
    public void onBackPressed() {
        // The activity stays open until OK is chosen, so Cancel keeps the user on the plan.
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Warning");
        alertDialog.setMessage("Any changes to this plan will be lost!");
        // OK throws away the unfinished plan. It deletes the editingGroup row so a later launch
        // cannot restore it, then finishes with RESULT_OK and no data intent.
        alertDialog.setButton(android.app.AlertDialog.BUTTON_NEUTRAL, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();

                        SQLiteDatabase db = DBHelper.getInstance(getApplicationContext()).getWritableDatabase();

                        Log.d("MainActivity", "TRY REMOVE");
                        if (db.isOpen()) {
                            Log.d("MainActivity", "REMOVING");
                            DBHelper.getInstance(getApplicationContext());
                            // delete returns the number of rows removed, which is 0 when no row
                            // was saved yet; that count is only logged.
                            int t = db.delete("Table_settings", "name='editingGroup'", null);
                            Log.d("MainActivity", "REMOVING RESULT = " + String.valueOf(t));
                        }

                        setResult(Activity.RESULT_OK, null);
                        finish();
                    }
                });
        alertDialog.setButton(android.app.AlertDialog.BUTTON_NEGATIVE, "Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    /**
     * super.onCreate is called at the very end, after the layout, the adapter and both button
     * listeners are set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Saved state means the activity is being recreated. The unfinished group is then read
        // back from Table_settings, turned into an intent extra named "data", and set as the
        // activity's intent so that initVariables below receives it.
        if(savedInstanceState != null) {
            SQLiteDatabase db = DBHelper.getInstance(this).getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT value FROM Table_settings WHERE name='editingGroup'", null);

            // When no editingGroup row exists, the intent the activity was started with stays in
            // place.
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                Intent intent = new Intent();
                intent.putExtra("data", DBHelper.convertGroupToIntent(cursor.getString(0)));
                setIntent(intent);
            }
            cursor.close();
        } else {
            // On a fresh launch, any leftover editingGroup row is deleted so stale data cannot be
            // loaded later.
            SQLiteDatabase db = DBHelper.getInstance(this).getWritableDatabase();
            if (db.isOpen()) {
                DBHelper.getInstance(this);
                db.delete("Table_settings", "name='editingGroup'", null);
            }
        }

        //Setting layout
        setContentView(R.layout.activity_options);

        // Runs on every onCreate, recreations included, after the layout is set.
        killall();

        final TextView textView = findViewById(R.id.toolbarText);
        textView.setText("Choose Applications");
        textView.setTextColor(Color.WHITE);

        final ImageView progress_icon = findViewById(R.id.toolbarImage);
        // From API 22 the two-argument getDrawable overload with a null theme is used; older
        // versions use the one-argument form. Every icon change below follows this same split.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            progress_icon.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.progress_icon_0, null));
        }
        else {
            progress_icon.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.progress_icon_0));
        }

        //Initializing PageViewer
        m_viewPager = findViewById(R.id.pager);
        m_adapterPage = new AdapterPageOptions(getSupportFragmentManager());
        // The adapter receives this activity as its listener, along with the intent. Later code
        // reads that intent through m_adapterPage.intent to check the "status" extra.
        m_adapterPage.initVariables(this, getPackageManager(), this, getIntent());
        m_viewPager.setAdapter(m_adapterPage);

        //Initializing buttons
        final Button buttonPrevious = findViewById(R.id.buttonPrevious);
        m_buttonNext = findViewById(R.id.buttonNext);

        //Setting to disabled this button
        buttonPrevious.setEnabled(false);

        //Setting listener to know current page
        ViewPager.OnPageChangeListener pagerListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int i) {}

            @Override
            public void onPageSelected(int i) {
                // Page indexes map to steps: 0 apps, 1 websites, 2 scheduling, 3 days or
                // quick-focus duration, 4 daily intervals, 5 focus mode, 6 customize, 7 settings,
                // 8 start day, 9 last day.
                if (i == 0) {
                    textView.setText("Choose Applications");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        progress_icon.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.progress_icon_0, null));
                    } else {
                        progress_icon.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.progress_icon_0));
                    }
                } else if (i == 1) {
                    textView.setText("Enter Websites");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        progress_icon.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.progress_icon_1, null));
                    } else {
                        progress_icon.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.progress_icon_1));
                    }

                    // With status "start", page 1 is the last step; the Next handler finishes
                    // there, so its label becomes Save.
                    if (m_adapterPage.intent.getStringExtra("status") != null) {
                        if (m_adapterPage.intent.getStringExtra("status").equals("start")) {
                            m_buttonNext.setText("Save");
                        }
                    }
                } else if (i == 2) {
                    textView.setText("Scheduling");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        progress_icon.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.progress_icon_2, null));
                    } else {
                        progress_icon.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.progress_icon_2));
                    }
                } else if (i == 3) {
                    previousPosition = 3;
                    // m_quickFocus is a string. Only a non-null value other than "true" counts as
                    // schedule mode; a null value is treated like quick focus.
                    if (m_adapterPage.getM_quickFocus() != null && !m_adapterPage.getM_quickFocus().equals("true")) {
                        textView.setText("Choose Days");
                    } else {
                        textView.setText("Quick Focus Duration");
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        progress_icon.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.progress_icon_2, null));
                    } else {
                        progress_icon.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.progress_icon_2));
                    }
                } else if (i == 4) {
                    // Since i is 4 here, this syncs page 3 so that the quick-focus flag, duration
                    // and days read below are current.
                    m_adapterPage.syncData(m_viewPager.getCurrentItem() - 1);
                    // Quick focus never shows the intervals page. Arriving from 3 with a duration
                    // set (not null and not "0") jumps on to 5, and without one it returns to 3.
                    // Arriving from 5 or 7 going back jumps to 3.
                    if (m_adapterPage.getM_quickFocus() == null || m_adapterPage.getM_quickFocus().equals("true")) {
                        if (previousPosition == 3) {
                            if (m_adapterPage.getM_quickFocusTime() != null && !m_adapterPage.getM_quickFocusTime().equals("0")) {
                                m_viewPager.setCurrentItem(5);
                            } else {
                                m_viewPager.setCurrentItem(3);
                            }
                        } else {
                            m_viewPager.setCurrentItem(3);
                        }
                        // Returning here skips the button-label logic and the syncData call below;
                        // setCurrentItem has already run the listener for the page that is
                        // actually shown.
                        return;
                    } else {
                        // In schedule mode with no days chosen, the user is sent back to the days
                        // page.
                        if (m_adapterPage.getM_days().size() == 0) {
                            m_viewPager.setCurrentItem(3);
                            return;
                        }
                        textView.setText("Set Daily Intervals");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                            progress_icon.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.progress_icon_3, null));
                        } else {
                            progress_icon.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.progress_icon_3));
                        }
                    }
                } else if (i == 5) {
                    previousPosition = 5;
                    // In schedule mode with no interval times, the user is sent back to page 4,
                    // and page 4 checks its own conditions again.
                    if (m_adapterPage.getM_quickFocus() != null && !m_adapterPage.getM_quickFocus().equals("true")) {
                        if (m_adapterPage.getM_times().size() == 0) {
                            m_viewPager.setCurrentItem(4);
                            return;
                        }
                    }
                    textView.setText("Choose Focus Mode");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        progress_icon.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.progress_icon_4, null));
                    } else {
                        progress_icon.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.progress_icon_4));
                    }
                } else if (i == 6) {
                    // For type "block" the customize page is skipped. Coming forward from 5 goes
                    // to 7, and coming back from 7 goes to 5.
                    if(m_adapterPage.getM_type().equals("block")) {
                        if (previousPosition == 5) {
                            m_viewPager.setCurrentItem(7);
                        }
                        else{
                            m_viewPager.setCurrentItem(5);
                        }
                        // The page shown has already set its own title, icon and label.
                        return;
                    }
                    textView.setText("Customize Focus Mode");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        progress_icon.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.progress_icon_5, null));
                    } else {
                        progress_icon.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.progress_icon_5));
                    }
                } else if (i == 7) {
                    previousPosition = 7;
                    textView.setText("Settings");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        progress_icon.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.progress_icon_6, null));
                    } else {
                        progress_icon.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.progress_icon_6));
                    }
                } else if (i == 8) {
                    textView.setText("Set Start Day");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        progress_icon.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.progress_icon_7, null));
                    } else {
                        progress_icon.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.progress_icon_7));
                    }
                } else if (i == 9) {
                    textView.setText("Set Last Day");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        progress_icon.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.progress_icon_7, null));
                    } else {
                        progress_icon.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.progress_icon_7));
                    }
                }

                // Previous is disabled only on the first page.
                buttonPrevious.setEnabled(!(i == 0));

                // Page 8 ends with Next and page 9 with Save in both branches, whatever date is
                // stored.
                if (i == 8) {
                    if(!m_adapterPage.m_startFrom.isEmpty()){
                        Calendar currentCal = Calendar.getInstance();

                        int currentYear = currentCal.get(Calendar.YEAR);
                        int currentMonth = currentCal.get(Calendar.MONTH);
                        int currentDay = currentCal.get(Calendar.DAY_OF_MONTH);

                        int year = Integer.parseInt(m_adapterPage.m_startFrom.split(":")[0]);
                        int month = Integer.parseInt(m_adapterPage.m_startFrom.split(":")[1]);
                        int day = Integer.parseInt(m_adapterPage.m_startFrom.split(":")[2]);

                        int startDate = year * 1000 + month * 100 + day;
                        int currentDate = currentYear * 1000 + currentMonth * 100 + currentDay;
                        m_buttonNext.setText("Next");
                    }
                    else {
                        m_buttonNext.setText("Next");
                    }
                } else if (i == 9) {
                    if (!m_adapterPage.m_endOn.isEmpty() && !m_adapterPage.m_endOn.equals("-1")) {
                        Calendar currentCal = Calendar.getInstance();

                        int currentYear = currentCal.get(Calendar.YEAR);
                        int currentMonth = currentCal.get(Calendar.MONTH);
                        int currentDay = currentCal.get(Calendar.DAY_OF_MONTH);

                        int year = Integer.parseInt(m_adapterPage.m_endOn.split(":")[0]);
                        int month = Integer.parseInt(m_adapterPage.m_endOn.split(":")[1]);
                        int day = Integer.parseInt(m_adapterPage.m_endOn.split(":")[2]);

                        int endDate = year * 1000 + month * 100 + day;
                        int currentDate = currentYear * 1000 + currentMonth * 100 + currentDay;
                        m_buttonNext.setText("Save");
                    } else {
                        m_buttonNext.setText("Save");
                    }
                } else if (i == 7) {
                    // In quick focus, page 7 is the last step and shows Save. In schedule mode it
                    // shows Save only when status is "start", because the start and end day pages
                    // follow otherwise.
                    if (m_adapterPage.getM_quickFocus() == null || m_adapterPage.getM_quickFocus().equals("true")) {
                        m_buttonNext.setText("Save");
                    } else {
                        if (m_adapterPage.intent.getStringExtra("status") != null) {
                            if (m_adapterPage.intent.getStringExtra("status").equals("start")) {
                                m_buttonNext.setText("Save");
                            } else {
                                m_buttonNext.setText("Next");
                            }
                        } else {
                            m_buttonNext.setText("Next");
                        }
                    }
                } else {
                    // Each remaining page shows Save when status is "start" and Next otherwise.
                    if (m_adapterPage.intent.getStringExtra("status") != null) {
                        if (m_adapterPage.intent.getStringExtra("status").equals("start")) {
                            m_buttonNext.setText("Save");
                        } else {
                            m_buttonNext.setText("Next");
                        }
                    } else {
                        m_buttonNext.setText("Next");
                    }
                }
                // Syncs the page that was just selected; pages that redirected returned earlier
                // and do not reach this call.
                m_adapterPage.syncData(i);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {}
        };
        m_viewPager.addOnPageChangeListener(pagerListener);

        //Previous button.
        //Sync data for current page and show previous item at ViewPager
        buttonPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Syncs the current page first so its entries are kept when the user steps back.
                m_adapterPage.syncData(m_viewPager.getCurrentItem());
                m_viewPager.setCurrentItem(m_viewPager.getCurrentItem() -1);
                buttonPrevious.setEnabled(!(m_viewPager.getCurrentItem() == 0));
                // ViewPager reports the new selection from inside setCurrentItem, so the listener
                // has already run; this line then sets the label to Next, replacing whatever the
                // listener chose.
                m_buttonNext.setText("Next");
            }
        });

        //Next button.
        m_buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The finishing points are page 7 in quick focus, page 9, and page 1 with status
                // "start". Each one syncs its page and calls the adapter's callback instead of
                // moving forward.
                if (m_viewPager.getCurrentItem() == 7 && (m_adapterPage.getM_quickFocus() == null || m_adapterPage.getM_quickFocus().equals("true"))) {
                    m_adapterPage.syncData(7);
                    m_adapterPage.callback("");
                    return;
                }
                else if(m_viewPager.getCurrentItem() == 9){
                    m_adapterPage.syncData(9);
                    m_adapterPage.callback("");
                    return;
                }
                else if(m_viewPager.getCurrentItem() == 3){
                    // The days page blocks Next in two cases. In schedule mode it needs at least
                    // one day; in quick focus it needs a duration that is neither null nor "0".
                    // Otherwise the pager stays where it is.
                    m_adapterPage.syncData(m_viewPager.getCurrentItem());
                    if(m_adapterPage.getM_quickFocus() != null && !m_adapterPage.getM_quickFocus().equals("true")) {
                        if (m_adapterPage.getM_days().size() == 0) {
                            return;
                        }
                    }
                    else {
                        if(m_adapterPage.getM_quickFocusTime() == null || m_adapterPage.getM_quickFocusTime().equals("0")){
                            return;
                        }
                    }
                }
                else if(m_viewPager.getCurrentItem() == 4){
                    // On page 4 in schedule mode, an empty day list also keeps the pager in place.
                    m_adapterPage.syncData(m_viewPager.getCurrentItem());
                    if(m_adapterPage.getM_quickFocus() != null && !m_adapterPage.getM_quickFocus().equals("true")) {
                        if (m_adapterPage.getM_days().size() == 0) {
                            return;
                        }
                    }
                }
                else if (m_viewPager.getCurrentItem() == 1) {
                    if (m_adapterPage.intent.getStringExtra("status") != null) {
                        if (m_adapterPage.intent.getStringExtra("status").equals("start")) {
                            m_adapterPage.syncData(1);
                            m_adapterPage.callback("");
                            return;
                        }
                    }
                }

                //Sync data and if data is completed move to next page and recompute listener
                if(m_adapterPage.syncData(m_viewPager.getCurrentItem()) == true) {
                    m_viewPager.setCurrentItem(m_viewPager.getCurrentItem() + 1);
                    buttonPrevious.setEnabled(true);
                    pagerListener.onPageSelected(m_viewPager.getCurrentItem());
                }
            }
        });

        super.onCreate(savedInstanceState);
        Log.d("MainActivity", "options: on create.");
    }

    /**
     * Replace the fragment at the given ViewPager position.
     *
     * @param fragment Fragment to set at the position
     * @param position Position used at ViewPager
     */
    public void setFragment(FragmentPageOptions fragment, int position) {
        // Passes the call straight to the adapter, so it works only after onCreate has created
        // m_adapterPage.
        m_adapterPage.setFragment(fragment, position);
    }

    @Override
    protected void onPause() {
        Log.d("MainActivity", "options: onPause.");
        super.onPause();
    }

    @Override
    protected void onStart() {
        Log.d("MainActivity", "options: onStart.");
        super.onStart();
    }

    @Override
    protected void onRestart() {
        Log.d("MainActivity", "options: onRestart.");
        super.onRestart();
    }

    /**
     * Saves the adapter's current data as the editingGroup row whenever the activity stops, so
     * onCreate can restore it when recreated from saved state. onStop also follows finish(), so a
     * row just deleted by callback or by OK is written again; a later launch without saved state
     * clears it.
     */
    @Override
    protected void onStop() {
        boolean groupSet = false;

        SQLiteDatabase db = DBHelper.getInstance(this).getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT value FROM Table_settings WHERE name='editingGroup'", null);
        // Checking whether the row exists decides between update and insert, which keeps a single
        // row named editingGroup.
        if(cursor.getCount() > 0) {
            groupSet = true;
        }
        cursor.close();

        db = DBHelper.getInstance(this).getWritableDatabase();
        if(db.isOpen()){

            ContentValues values = new ContentValues();
            String convertedGroup = DBHelper.convertGroupToString(m_adapterPage.generateIntent());
            values.put("name", "editingGroup");
            values.put("value", convertedGroup);

            if(groupSet){
                DBHelper.getInstance(this);
                db.update("Table_settings", values, "name='editingGroup'", null);
            }
            else {
                DBHelper.getInstance(this);
                db.insert("Table_settings", null, values);
            }
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.d("MainActivity", "options: on destroy.");
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        Log.d("MainActivity", "options: onLowMemory.");
        super.onLowMemory();
    }

    @Override
    protected void onResume() {
        Log.d("MainActivity", "options: on resume.");
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.d("MainActivity", "options: onSaveInstanceState.");
        super.onSaveInstanceState(outState);
    }

    /**
     * The adapter can change the Next label only while the pager is on page 9; on other pages the
     * call has no effect.
     */
    @Override
    public void updateNextButton(String value) {
        if(m_viewPager.getCurrentItem() == 9) {
            m_buttonNext.setText(value);
        }
    }

    /**
     * Finishes the wizard. It removes the unfinished-group row, then returns the given intent with
     * RESULT_OK to the caller.
     */
    @Override
    public void callback(Intent intent) {
        SQLiteDatabase db = DBHelper.getInstance(this).getWritableDatabase();
        if(db.isOpen()) {
            DBHelper.getInstance(this);
            db.delete("Table_settings", "name='editingGroup'", null);
        }
        Log.d("MainActivity", "options: finish.");
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    public AdapterPageOptions getAdapterPage() {
        return m_adapterPage;
    }

    public boolean getForceMode(){
        return forceMode;
    }

    public void setForceMode(boolean flag){
        forceMode = flag;
    }

    /**
     * Simulates a tap on Next, so the same checks, syncing and page skipping run as for a real
     * click.
     */
    public void moveNext() {
        m_buttonNext.performClick();
    }
}
