/*
 * Drives a paged editor for one card's settings, held as string and string-list fields.
 * initVariables unpacks an existing card from the "data" extra and sizes the fragment slot list,
 * so it must run before the pager calls getItem. getItem gives each page its fields through a
 * Bundle; pages write edits back through saveData, and syncData flushes the page being left.
 * callback either switches the type or quick-focus mode and calls notifyDataSetChanged, which
 * getItemPosition turns into rebuilding flagged pages, or it builds the finished card intent with
 * status, start and end and passes it to the listener.
 */
package com.ixveria.android.Adapters;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ixveria.android.Listeners.ListenerAdapterFragment;
import com.ixveria.android.Listeners.ListenerOptionsAdapter;
import com.ixveria.android.Utils.FunctionsFormat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

// This class acts as the adapter for PageOptions
public class AdapterPageOptions extends FragmentStatePagerAdapter implements ListenerAdapterFragment
{
    private Context m_context; // The Activity Context
    private PackageManager m_manager; // The Activity Manager
    /**
     * Holds the inner card intent unpacked in initVariables, or null for a new card; getItem and
     * callback read its "status" so a card that is already running keeps that state.
     */
    public Intent intent = null;
    private ListenerOptionsAdapter m_listener; // The Activity listener

    /**
     * Colon-separated fields read as year, month and day, plus hour and minute for quick focus,
     * with Calendar's zero-based month. A start whose first field is "0" means no schedule, and an
     * end of "-1" makes callback keep the previous status.
     */
    public String m_startFrom = "";
    public String m_endOn = "";

    // Card variables
    private ArrayList<String> m_apps = new ArrayList<>();
    private ArrayList<String> m_websites = new ArrayList<>();
    private ArrayList<String> m_days = new ArrayList<>();
    private ArrayList<String> m_times = new ArrayList<>();
    private String m_usagesType = "";
    private String m_usagesTime = "";
    /**
     * Counters are kept as strings starting at "0" so they go straight into intent extras;
     * initVariables replaces them only for the card type they belong to.
     */
    private String m_timeUsed = "0";
    private String m_launchesCount = "0";
    private String m_launched = "0";
    private String m_launchesLength = "0";
    private String m_launchesBreaks = "0";
    private String m_breakUsed = "0";
    private String m_name = "";
    private String m_password = "";
    private String m_passwordLength = "";
    private String m_inactivePassword = "";
    private String m_inactivePasswordLength = "";
    private String m_uuid = "";
    /**
     * callback only ever sets one of "block", "usages" or "launches"; the value picks what getItem
     * puts on page 6 and the boolean "type" argument that every page gets.
     */
    private String m_type = "block";
    private String m_forceMode = "";
    private String m_inactiveForceMode = "";
    /**
     * Index of the page whose edits the next syncData call flushes; syncData moves it to the page
     * being entered.
     */
    private int m_currentPosition = 0;
    /**
     * Quick-focus mode as the string "true" or "false". It starts as "true", so a new card begins
     * in quick-focus mode; callback switches it on "quickFocus" and "schedule".
     */
    private String m_quickFocus = "true";
    private String m_quickFocusTime = "";
    private String m_active = "false";

    /**
     * One slot per page, filled with nulls in initVariables and set by getItem and setFragment; a
     * slot stays null until its page is created or set.
     */
    private ArrayList<FragmentPageOptions> m_fragments = new ArrayList<>();

    // Used to change fragment count, set to 10 by default
    private int fragmentsCount = 10;

    public AdapterPageOptions(FragmentManager manager)
    {
        super(manager);
    }

    // This initializes all the Adapter variables
    // Inputs:
    //      Context context: The context of the activity
    //      PackageManager manager: The manager of the activity
    //      ListenerOptionsAdapter listener: The listener of the activity
    //      Intent intent: The intent of the activity, containing all information needed
    public void initVariables(Context context, PackageManager manager, ListenerOptionsAdapter listener, Intent intent)
    {
        // Without a "data" extra every card field keeps its default, which is how a new card
        // starts.
        if (intent != null && intent.hasExtra("data"))
        {
            Intent newIntent = intent.getParcelableExtra("data");
            m_apps = newIntent.getStringArrayListExtra("apps");
            m_websites = newIntent.getStringArrayListExtra("websites");
            m_days = newIntent.getStringArrayListExtra("days");
            m_times = newIntent.getStringArrayListExtra("times");
            // The type-specific counters are read only for the matching type, so a launches card
            // keeps the usage defaults and the other way around.
            if (newIntent.getStringExtra("type").equals("usages"))
            {
                m_type = "usages";
                m_usagesType = newIntent.getStringExtra("usagesType");
                m_usagesTime = newIntent.getStringExtra("timeAllowed");
                m_timeUsed = newIntent.getStringExtra("time_used");
            }
            else if (newIntent.getStringExtra("type").equals("launches"))
            {
                m_type = "launches";
                m_launchesCount = newIntent.getStringExtra("launchesCount");
                m_launchesLength = newIntent.getStringExtra("launchesLength");
                m_launchesBreaks = newIntent.getStringExtra("launchesBreaks");
                m_launched = newIntent.getStringExtra("launched");
                m_breakUsed = newIntent.getStringExtra("break_used");
            }
            else
            {
                m_type = "block";
            }

            // An empty uuid leaves m_uuid empty, so callback generates a fresh one when the card
            // is finished.
            if (!newIntent.getStringExtra("uuid").isEmpty())
            {
                m_uuid = newIntent.getStringExtra("uuid");
            }

            // m_type ends up as the raw "type" extra, whichever branch ran above.
            m_type = newIntent.getStringExtra("type");
            m_name = newIntent.getStringExtra("name");
            m_password = newIntent.getStringExtra("password");
            m_passwordLength = newIntent.getStringExtra("passwordLength");
            m_inactivePassword = newIntent.getStringExtra("inactive_password");
            m_inactivePasswordLength = newIntent.getStringExtra("inactive_passwordLength");
            m_startFrom = newIntent.getStringExtra("startFrom");
            m_endOn = newIntent.getStringExtra("endOn");
            m_forceMode = newIntent.getStringExtra("forceMode");
            m_inactiveForceMode = newIntent.getStringExtra("inactive_forceMode");

            m_active = newIntent.getStringExtra("active");

            m_quickFocus = newIntent.getStringExtra("quickFocus");
            m_quickFocusTime = newIntent.getStringExtra("quickFocusTime");

            // If the status is marked as "start" then only the first two pages are shown
            if (newIntent.getStringExtra("status") != null && newIntent.getStringExtra("status").equals("start"))
            {
                fragmentsCount = 2;
            }

            this.intent = newIntent;
        }

        m_context = context;
        m_manager = manager;
        m_listener = listener;

        // For every page create a null object which is set later through setFragment
        for (int i = 0; i < getCount(); i++)
        {
            // getCount already reflects a "start" status here, so a running card gets two slots
            // and any other card gets fragmentsCount slots, ten by default.
            m_fragments.add(null);
        }

        Log.d("MainActivity", "filled with nuls");
    }

    // This method creates objects for the fragments in
    // our viewpager. There are multiple pages so position is
    // the number of the page we are creating
    // INPUTS:
    //      position: This is the position of viewpager fragment
    //                0 = apps
    //                1 = websites
    //                2 = quick focus
    //                3 = quick focus time and days
    //                4 = times
    //                5 = type
    //                6 = usages / launches
    //                7 = name and password
    //                8 = start from
    //                9 = end on
    @Override
    public Fragment getItem(int position)
    {
        FragmentPageOptions newPage = new FragmentPageOptions();
        newPage.setup(m_context, m_manager, this);
        Bundle args = new Bundle();
        args.putInt("pos", position);

        // A page with no card, or whose card has no stored status, is told "stop".
        String tempString = "stop";
        if (intent != null && intent.getStringExtra("status") != null)
        {
            tempString = intent.getStringExtra("status");
        }

        args.putString("status", tempString);
        // True only for a "usages" card; "launches" and "block" both give false.
        args.putBoolean("type", (m_type.equals("usages")));

        // The position-specific entries below go into the same Bundle instance already passed to
        // setArguments.
        newPage.setArguments(args);

        // Each branch follows the page numbering listed above; a position past 9 gets only "pos",
        // "status" and "type".
        if(position == 0)
        {
            args.putStringArrayList("data", m_apps);
        }
        else if (position == 1)
        {
            args.putStringArrayList("data", m_websites);
        }
        else if (position == 2)
        {
            args.putString("quickFocus", m_quickFocus);
        }
        else if (position == 3)
        {
            args.putString("quickFocus", m_quickFocus);
            args.putString("data", m_quickFocusTime);
            args.putStringArrayList("data1", m_days);
        }
        else if (position == 4)
        {
            args.putStringArrayList("data", m_times);
        }
        else if (position == 5)
        {
            args.putString("data", m_type);
        }
        else if (position == 6)
        {
            // Page 6 gets the three usage fields only for a "usages" card; both "launches" and
            // "block" cards get the five launch fields.
            if (m_type.equals("usages"))
            {
                args.putString("data1", m_usagesTime);
                args.putString("data2", m_usagesType);
                args.putString("data3", m_timeUsed);
            }
            else
            {
                args.putString("data1", m_launchesCount);
                args.putString("data2", m_launchesLength);
                args.putString("data3", m_launchesBreaks);
                args.putString("data4", m_launched);
                args.putString("data5", m_breakUsed);
            }
        }
        else if (position == 7)
        {
            // Page 7 carries the active and the inactive password, each with its length and force
            // mode, keyed data1 to data7.
            args.putString("data1", m_name);
            args.putString("data2", m_password);
            args.putString("data3", m_passwordLength);
            args.putString("data4", m_forceMode);

            args.putString("data5", m_inactivePassword);
            args.putString("data6", m_inactivePasswordLength);
            args.putString("data7", m_inactiveForceMode);
        }
        else if (position == 8)
        {
            args.putString("data", m_startFrom);
        }
        else if (position == 9)
        {
            args.putString("data", m_endOn);
            // The end page also gets the force mode under "data4", the same key page 7 uses for
            // it.
            args.putString("data4", m_forceMode);
        }
        // Needs initVariables to have filled m_fragments past this position, since set on a
        // shorter list throws IndexOutOfBoundsException.
        m_fragments.set(position, newPage);
        return newPage;
    }
    
    // This sets given fragment to the given position
    // Inputs:
    //      FragmentPageOptions newPage: The pager we want to add to the ArrayList
    //      int position: The position in our ArrayList we want to add to.
    public void setFragment(FragmentPageOptions newPage, int position)
    {
        // Fills the slot that syncData later reads for this position; the position must be below
        // the slot count set in initVariables, or set throws IndexOutOfBoundsException.
        m_fragments.set(position, newPage);

        Log.d("MainActivity", "set fragment (inside) with" + String.valueOf(position));
        Log.d("MainActivity", "set fragment (inside) size of array " + String.valueOf(m_fragments.size()));
    }

    // This returns the number of pages we have
    @Override
    public int getCount()
    {
        return fragmentsCount;
    }

    /**
     * The pager calls this after notifyDataSetChanged. POSITION_NONE makes it drop the page and
     * rebuild it through getItem, so only pages whose type or quickSchedule flag is set pick up a
     * changed m_type or quick-focus mode, while the others keep their current view.
     */
    @Override
    public int getItemPosition(Object object)
    {
        FragmentPageOptions fragment = (FragmentPageOptions)object;
        if (!fragment.type && !fragment.quickSchedule)
        {
            return POSITION_UNCHANGED;
        }
        else
        {
            return POSITION_NONE;
        }
    }

    // This creates the intent which has all the information about the data we have
    public Intent generateIntent()
    {
        // Unlike the card built in callback, this one always carries status "stop" and time_used
        // "0", and keeps the uuid as it is, even when empty.
        Intent intent = new Intent();

        intent.putExtra("uuid", m_uuid);

        intent.putExtra("status", "stop");

        intent.putExtra("apps", m_apps);
        intent.putExtra("websites", m_websites);
        intent.putExtra("days", m_days);
        intent.putExtra("times", m_times);
        intent.putExtra("type", m_type);

        // Usages variables
        intent.putExtra("usagesType", m_usagesType);
        intent.putExtra("timeAllowed", m_usagesTime);

        // Launches variables
        intent.putExtra("launchesCount", m_launchesCount);
        intent.putExtra("launchesLength", m_launchesLength);
        intent.putExtra("launchesBreaks", m_launchesBreaks);
        // lastDay is today's day of the year, from 1 to 366, as a string.
        intent.putExtra("lastDay", String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_YEAR)));
        intent.putExtra("time_used", "0");
        intent.putExtra("launched", m_launched);
        intent.putExtra("break_used", m_breakUsed);

        intent.putExtra("name", m_name);
        intent.putExtra("password", m_password);
        intent.putExtra("passwordLength", m_passwordLength);
        intent.putExtra("inactive_password", m_inactivePassword);
        intent.putExtra("inactive_passwordLength", m_inactivePasswordLength);

        intent.putExtra("forceMode", m_forceMode);
        intent.putExtra("inactive_forceMode", m_inactiveForceMode);

        intent.putExtra("active", m_active);

        intent.putExtra("startFrom", m_startFrom);
        intent.putExtra("endOn", m_endOn);

        intent.putExtra("quickFocus", m_quickFocus);
        intent.putExtra("quickFocusTime", m_quickFocusTime);

        Log.d("MainActivity", "intent converted: " + intent.toString());

        return intent;
    }

    // Its used as an interface with fragment page options where
    // they can call adapter page options to check things
    @Override
    public void callback(String type)
    {
        // The three type names change m_type and notify only when it differs, so choosing the
        // current type again rebuilds nothing.
        if (type.equals("usages") || type.equals("launches") || type.equals("block"))
        {
            if (!this.m_type.equals(type))
            {
                this.m_type = type;
                notifyDataSetChanged();
            }
        }
        else if (type.equals("quickFocus"))
        {
            // Both mode switches notify unconditionally, so flagged pages are rebuilt even when
            // the mode was already set.
            m_quickFocus = "true";
            notifyDataSetChanged();
        }
        else if (type.equals("schedule"))
        {
            m_quickFocus = "false";
            notifyDataSetChanged();
        }
        else
        {
            // Any other string finishes the card: a full card intent with a computed status is
            // built and sent to the activity listener.
            Intent intent = new Intent();

            // The uuid is made once and kept in m_uuid, so finishing the same card again reuses
            // it.
            if (m_uuid.isEmpty())
            {
                m_uuid = UUID.randomUUID().toString();
            }

            intent.putExtra("uuid", m_uuid);

            Calendar calendar = Calendar.getInstance();
            int currentYear = calendar.get(Calendar.YEAR);
            int currentMonth = calendar.get(Calendar.MONTH);
            int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
            int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
            int currentMinute = calendar.get(Calendar.MINUTE);

            // Scheduled mode: the status comes from the stored start and end dates rather than
            // from the clock alone.
            if (!m_quickFocus.equals("true"))
            {
                // The test below compares the start with today using Calendar's zero-based month,
                // so startFrom must store months the same way. A start of "0" fails the year test
                // at once and then matches the second test, so its other fields are never parsed.
                String[] tempDataStart = m_startFrom.split(":");
                String[] tempDataEnd = m_endOn.split(":");

                // We check if we started today, or if we are in "Content Only Status" aka No Schedule
                if ((currentYear == Integer.parseInt(tempDataStart[0])
                        && currentMonth == Integer.parseInt(tempDataStart[1])
                        && currentDay == Integer.parseInt(tempDataStart[2])) || (tempDataStart[0].equals("0")))
                {
                    intent.putExtra("status", "start");
                    intent.putExtra("startFrom", "0:0:0:0:0");
                }
                else if (m_endOn.equals("-1"))
                {
                    // An end of "-1" means no end date, so the previous status carries over, or
                    // "stop" when there is none.
                    if (this.intent != null && this.intent.getStringExtra("status") != null)
                    {
                        intent.putExtra("status", this.intent.getStringExtra("status"));
                    }
                    else
                    {
                        intent.putExtra("status", "stop");
                    }
                }
                else
                {
                    // c is today with only year, month and day replaced, so the test below works
                    // at whole-day level. For example, an end on day 40 of this year while today
                    // is day 41 gives "ended"; an end year before this one also gives "ended", but
                    // only when it is above 2000.
                    Calendar c = Calendar.getInstance();
                    c.set(Calendar.YEAR, Integer.parseInt(tempDataEnd[0]));
                    c.set(Calendar.MONTH, Integer.parseInt(tempDataEnd[1]));
                    c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(tempDataEnd[2]));

                    // Check if the endOn day is earlier than today.
                    if ((calendar.get(Calendar.DAY_OF_YEAR) > c.get(Calendar.DAY_OF_YEAR) && calendar.get(Calendar.YEAR) == c.get(Calendar.YEAR)) ||
                            (calendar.get(Calendar.YEAR) > c.get(Calendar.YEAR) && c.get(Calendar.YEAR) > 2000) ||
                            (m_quickFocus.equals("true") && (calendar.getTimeInMillis() > c.getTimeInMillis())))
                    {
                        intent.putExtra("status", "ended");
                    }
                    else
                    {
                        intent.putExtra("status", "stop");
                    }
                }
            }
            else
            {
                // Quick Focus

                // If focus was already started, keep it started
                if (this.intent != null && this.intent.getStringExtra("status") != null && this.intent.getStringExtra("status").equals("start"))
                {
                    // A quick focus that is already running keeps its stored start and end strings
                    // untouched.
                    intent.putExtra("status", "start");
                }
                else
                {
                    // Example: 30 minutes at 14:50 records hour 14 and minute 50 as the start; the
                    // end adds 1,800,000 ms, giving hour 15 and minute 20. Crossing midnight rolls
                    // the day, month and year over through Calendar.
                    m_startFrom = currentYear + ":" + currentMonth + ":" + currentDay + ":" + currentHour + ":" + currentMinute;

                    // m_quickFocusTime must parse as a whole number of minutes, or parseLong
                    // throws NumberFormatException.
                    long milliseconds = Long.parseLong(m_quickFocusTime) * 60 * 1000;
                    long endTimestamp = calendar.getTimeInMillis() + milliseconds;
                    Calendar calendarEnd = Calendar.getInstance();
                    calendarEnd.setTimeInMillis(endTimestamp);
                    m_endOn = calendarEnd.get(Calendar.YEAR) + ":" +
                            calendarEnd.get(Calendar.MONTH) + ":" +
                            calendarEnd.get(Calendar.DAY_OF_MONTH) + ":" +
                            calendarEnd.get(Calendar.HOUR_OF_DAY) + ":" +
                            calendarEnd.get(Calendar.MINUTE);

                    intent.putExtra("status", "start");
                }
            }

            intent.putExtra("apps", m_apps);
            intent.putExtra("websites", m_websites);
            intent.putExtra("days", m_days);
            intent.putExtra("times", m_times);
            intent.putExtra("type", m_type);

            // Usages variables
            intent.putExtra("usagesType", m_usagesType);
            intent.putExtra("timeAllowed", m_usagesTime);

            // Launches variables
            intent.putExtra("launchesCount", m_launchesCount);
            intent.putExtra("launchesLength", m_launchesLength);
            intent.putExtra("launchesBreaks", m_launchesBreaks);
            // Here time_used keeps the stored usage, where generateIntent resets it to "0".
            intent.putExtra("lastDay", String.valueOf(calendar.get(Calendar.DAY_OF_YEAR)));
            intent.putExtra("time_used", m_timeUsed);
            intent.putExtra("launched", m_launched);
            intent.putExtra("break_used", m_breakUsed);

            intent.putExtra("name", m_name);
            intent.putExtra("password", m_password);
            intent.putExtra("passwordLength", m_passwordLength);
            intent.putExtra("inactive_password", m_inactivePassword);
            intent.putExtra("inactive_passwordLength", m_inactivePasswordLength);

            intent.putExtra("forceMode", m_forceMode);
            intent.putExtra("inactive_forceMode", m_inactiveForceMode);

            intent.putExtra("active", m_active);

            // These are the fields as updated above, so a new quick focus sends the computed start
            // and end.
            intent.putExtra("startFrom", m_startFrom);
            intent.putExtra("endOn", m_endOn);

            intent.putExtra("quickFocus", m_quickFocus);
            intent.putExtra("quickFocusTime", m_quickFocusTime);
            // The result goes only to the listener; the page that called gets nothing back.
            m_listener.callback(intent);
        }
    }

    /**
     * True only on a weekday listed in m_days and inside one of the m_times ranges; the weekday
     * must match the exact string getCurrentWeekday returns.
     */
    private boolean isInInterval()
    {
        String dayCurrent = FunctionsFormat.getCurrentWeekday();
        if (!m_days.contains(dayCurrent))
        {
            return false;
        }

        // Get the current time
        Calendar calendar = Calendar.getInstance();
        Date currentTime = calendar.getTime();

        // grab it in HH:mm format
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        // Turned into minutes since midnight on a 24-hour clock; for example, 12:15 gives 15 + 12
        // * 60 = 735.
        String time = sdf.format(currentTime);

        // turn it into minutes
        int curMinutes = Integer.parseInt(time.split(":")[1]) + Integer.parseInt(time.split(":")[0]) * 60;

        // Each entry reads "HH:mm - HH:mm", so "09:00 - 17:30" becomes 540 to 1050 and 735
        // matches. Both ends count, and a range whose end comes before its start, such as "22:00 -
        // 02:00", never matches.
        for (String tempTime : m_times)
        {
            if (tempTime.isEmpty())
            {
                continue;
            }

            // Cycle through all our times and check
            int startMin = Integer.parseInt(tempTime.split(" - ")[0].split(":")[0]) * 60 + Integer.parseInt(tempTime.split(" - ")[0].split(":")[1]);
            int endMin = Integer.parseInt(tempTime.split(" - ")[1].split(":")[0]) * 60 + Integer.parseInt(tempTime.split(" - ")[1].split(":")[1]);

            if (startMin <= curMinutes && endMin >= curMinutes)
            {
                return true;
            }
        }

        return false;
    }

    @Override
    public void updateNextButton(String type)
    {
        // Passes a page's request straight on to the activity listener.
        m_listener.updateNextButton(type);
    }

    public Boolean syncData(int position)
    {
        // This syncs the page that was current before the move, then records the new position. A
        // null slot, such as a page not shown since the activity was recreated, returns true and
        // still records the position; an out-of-range one returns true and leaves it unchanged.
        if (m_fragments.size() > m_currentPosition)
        {
            if (m_fragments.get(m_currentPosition) == null)
            {
                Log.d("MainActivity", "sync data with: " + String.valueOf(m_currentPosition) + " failed.");
                m_currentPosition = position;
                return true;
            }
            // The result is the page's own verdict; the new position is recorded either way.
            Boolean success = m_fragments.get(m_currentPosition).syncData();
            m_currentPosition = position;
            return success;
        }
        return true;
    }

    @Override
    public void saveData(ListenerAdapterFragmentDataType type, ArrayList<String> data)
    {
        // List types store the caller's list itself, not a copy, so later changes to that list
        // show up here.
        if (type == ListenerAdapterFragmentDataType.WEBSITES)
        {
            m_websites = data;
        }
        else if (type == ListenerAdapterFragmentDataType.APPS)
        {
            m_apps = data;
        }
        else if (type == ListenerAdapterFragmentDataType.DAYS)
        {
            m_days = data;
        }
        else if (type == ListenerAdapterFragmentDataType.TIMES)
        {
            // Setting times clears m_active when the card is scheduled and the current moment is
            // outside its days and ranges; otherwise m_active keeps its value, since nothing here
            // sets it to "true".
            m_times = data;

            if (m_quickFocus.equals("true") || isInInterval())
            {
                Log.d("AdapterPageOptions", "Is in interval so it becomes active");
            }
            else
            {
                m_active = "false";
            }
        }
        else if (type == ListenerAdapterFragmentDataType.USAGES_TIME)
        {
            // Single-value types read only the first element; an empty list throws
            // IndexOutOfBoundsException.
            m_usagesTime = data.get(0);
        }
        else if (type == ListenerAdapterFragmentDataType.USAGES_TYPE)
        {
            m_usagesType = data.get(0);
        }
        else if (type == ListenerAdapterFragmentDataType.LAUNCHES_COUNT)
        {
            m_launchesCount = data.get(0);
        }
        else if (type == ListenerAdapterFragmentDataType.LAUNCHES_BREAKS)
        {
            m_launchesBreaks = data.get(0);
        }
        else if (type == ListenerAdapterFragmentDataType.LAUNCHES_LENGTH)
        {
            m_launchesLength = data.get(0);
        }
        else if (type == ListenerAdapterFragmentDataType.NAME)
        {
            m_name = data.get(0);
        }
        else if (type == ListenerAdapterFragmentDataType.PASSWORD)
        {
            m_password = data.get(0);
        }
        else if (type == ListenerAdapterFragmentDataType.PASSWORD_LENGTH)
        {
            m_passwordLength = data.get(0);
        }
        else if (type == ListenerAdapterFragmentDataType.INACTIVE_PASSWORD)
        {
            m_inactivePassword = data.get(0);
        }
        else if (type == ListenerAdapterFragmentDataType.INACTIVE_PASSWORD_LENGTH)
        {
            m_inactivePasswordLength = data.get(0);
        }
        else if (type == ListenerAdapterFragmentDataType.FORCE_MODE)
        {
            m_forceMode = data.get(0);
        }
        else if (type == ListenerAdapterFragmentDataType.INACTIVE_FORCE_MODE)
        {
            m_inactiveForceMode = data.get(0);
        }
        else if (type == ListenerAdapterFragmentDataType.START_FROM)
        {
            m_startFrom = data.get(0);
        }
        else if (type == ListenerAdapterFragmentDataType.END_ON)
        {
            m_endOn = data.get(0);
        }
        else if (type == ListenerAdapterFragmentDataType.QUICK_FOCUS)
        {
            m_quickFocus = data.get(0);
        }
        else if (type == ListenerAdapterFragmentDataType.QUICK_FOCUS_TIME)
        {
            m_quickFocusTime = data.get(0);
        }

        Log.d("AdapterPageOptions", m_active);

    }

    public String getM_type()
    {
        return m_type;
    }

    /**
     * Returns the live list, so a caller's edits change what generateIntent and callback send.
     */
    public ArrayList<String> getM_days()
    {
        return m_days;
    }

    public ArrayList<String> getM_times()
    {
        return m_times;
    }

    public String getM_quickFocus()
    {
        return m_quickFocus;
    }

    public String getM_quickFocusTime()
    {
        return m_quickFocusTime;
    }

    /**
     * Can differ from the number of slots in m_fragments if setFragmentsCount ran after
     * initVariables.
     */
    public int getFragmentsCount()
    {
        return fragmentsCount;
    }

    /**
     * Changes only getCount; m_fragments keeps the size fixed in initVariables, so pages past that
     * size cannot be stored.
     */
    public void setFragmentsCount(int fragmentsCount)
    {
        this.fragmentsCount = fragmentsCount;
    }
}
