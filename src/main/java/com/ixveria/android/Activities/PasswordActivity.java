/*
 * Shows a password field and closes the screen as soon as the typed text matches the admin
 * password. The password is read from the default shared preferences under editText_adminpassword,
 * with a built-in fallback when it is unset. On a match, a true "flag" is committed to
 * ixveria_pref before the activity finishes.
 */
package com.ixveria.android.Activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixveria.android.R;

public class PasswordActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_password);

        TextView passwordView = findViewById(R.id.password);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The password is read once in onCreate, so a change made while this screen is open is not
        // seen.
        final String password = prefs.getString("editText_adminpassword", "1111");

        passwordView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The text is compared after every change and there is no submit step. commit
                // writes synchronously, so the flag is stored before finish runs.
                if(charSequence.toString().equals(password)) {
                    SharedPreferences sharedPreferences = getSharedPreferences("ixveria_pref", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("flag", true);
                    editor.commit();
                    finish();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });
    }
}
