package com.ixveria.android.Activities;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import androidx.appcompat.app.AppCompatActivity;

import com.ixveria.android.R;
import com.ixveria.android.Utils.SampleDAR;

/**
 * Shows the general preferences, kept in the default shared preferences that the services read.
 */
public class SettingsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        if (savedInstanceState == null)
            getFragmentManager().beginTransaction().replace(R.id.settings_container, new GeneralPreferenceFragment()).commit();
    }

    public static class GeneralPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_general);
            // The services read these as whole minutes, so a blank entry is not stored.
            for (String key : new String[]{"editText_notificationsMoreSeparator", "editText_notificationsSeparator", "editText_notificationsLessSeparator"})
                findPreference(key).setOnPreferenceChangeListener((preference, value) -> value.toString().matches("\\d+"));
            // Asks the system to make SampleDAR a device administrator, which guards uninstalling.
            findPreference("device_admin").setOnPreferenceClickListener(preference -> {
                Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, new ComponentName(getActivity(), SampleDAR.class));
                startActivity(intent);
                return true;
            });
        }
    }
}
