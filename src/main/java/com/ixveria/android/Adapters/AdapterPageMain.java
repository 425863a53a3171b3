package com.ixveria.android.Adapters;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.ixveria.android.Listeners.MainListener;

import java.util.ArrayList;
import java.util.List;

// This class is the adapter of Main Activity
public class AdapterPageMain extends FragmentPagerAdapter
{
    private final List<FragmentPageMain> m_fragments = new ArrayList<>();
    private Context m_context;
    private PackageManager m_manager;
    private MainListener m_mainListener;

    public AdapterPageMain(FragmentManager manager)
    {
        // Only the visible tab's fragment is moved to RESUMED; the other tab stays at STARTED, so
        // resume-time work runs only for the selected tab.
        super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    // This initializes all Main Activity and Card variables
    // Inputs:
    //      Context context: Main Activity context so the new Card knows context
    //      PackageManager manager: Main Activity's manager so the new card can access packageManager
    //      MainListener mainListener: Main Activity's listener so we can call functions from it
    public void setup(Context context, PackageManager manager, MainListener mainListener)
    {
        m_context = context;
        m_manager = manager;
        m_mainListener = mainListener;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object)
    {
        Log.d("MainActivity", "CHOSEN POSITION IS : " + position);
        super.setPrimaryItem(container, position, object);
    }

    // This adds a new group (card) to the first fragment of the view pager
    // Inputs:
    //      Intent intent: The new card's intent which holds all card information
    public void addGroup(Intent intent)
    {
        // Index 0 is the "Plans" tab. This throws if no fragment has been registered through
        // getItem or setFragment yet.
        m_fragments.get(0).addGroup(intent);
    }

    // This removes a group (card) in the first fragment of the view pager
    // Inputs:
    //      Intent intent: The card's intent which holds all card information
    public void removeGroup(Intent intent)
    {
        m_fragments.get(0).removeGroup(intent);
    }

    // This gets the fragment at given position
    // Inputs:
    //      int position: The position of the fragment in the view pager (tab)
    @Override
    public Fragment getItem(int position)
    {
        // Setup new fragment
        FragmentPageMain newFragment = new FragmentPageMain();
        newFragment.setup(m_context, m_manager, m_mainListener);

        // New fragment record position information.
        Bundle args = new Bundle();
        args.putInt("pos", position);
        newFragment.setArguments(args);

        // Fragments are appended, not stored by position, so list index matches the tab position
        // only when tab 0 is created before tab 1.
        m_fragments.add(newFragment);

        // Load appropriate data for the fragment
        newFragment.loadData(position);

        // Return new fragment
        return newFragment;
    }

    // This attaches the given fragment to the given position.
    // Inputs:
    //      FragmentPageMain fragment: The fragment to attach
    //      int position: The position of the fragment
    public void setFragment(FragmentPageMain fragment, int position)
    {
        // Two empty slots, one per tab, let set() place a fragment at index 1 before index 0
        // exists. Without them, set() on an empty list throws.
        if (m_fragments.isEmpty())
        {
            m_fragments.add(null);
            m_fragments.add(null);
        }

        m_fragments.set(position, fragment);
    }

    // This updates the entire activity (all tabs)
    public void update()
    {
        // Both tabs must already be registered. A null slot makes the matching update throw.
        update(0);
        update(1);
    }


    // This updates the activity in the given position
    // Inputs:
    //      int position: The position of the fragment
    public void update(int position)
    {
        m_fragments.get(position).loadData(position);
    }

    // This gets the number of groups (list items) a fragment (tab) has
    // Inputs:
    //      int position: The position of the fragment
    public int getCountAtPage(int position)
    {
        return m_fragments.get(position).getCount();
    }

    public void clearData(int position)
    {
        m_fragments.get(position).clearData(position);
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        // Only position 1 is "Activity"; every other position, including 0, gets "Plans".
        if (position == 1)
        {
            return "Activity";
        }
        else
        {
            return "Plans";
        }
    }

    // There are ALWAYS 2 tabs
    @Override
    public int getCount()
    {
        return 2;
    }
}
