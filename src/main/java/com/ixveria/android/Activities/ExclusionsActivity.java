/*
 * Lists the rows of the Table_main database table whose fifth column holds the string "true",
 * skipping the row for this app's own package. onCreate binds an empty AdapterListItem to the list
 * view before loadData fills it. The button only triggers back navigation.
 */
package com.ixveria.android.Activities;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.ixveria.android.Adapters.AdapterListItem;
import com.ixveria.android.R;
import com.ixveria.android.Utils.DBHelper;

import java.util.ArrayList;

public class ExclusionsActivity extends Activity {
    private AdapterListItem m_adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exclusions);
        this.m_adapter = new AdapterListItem(this, getPackageManager(), new ArrayList<>());
        ListView listView = findViewById(R.id.listView);
        listView.setAdapter(this.m_adapter);
        Button btnClose = findViewById(R.id.button);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExclusionsActivity.this.onBackPressed();
            }
        });
        loadData();
    }

    public void loadData() {
        // Clearing first lets loadData run again as a refresh without duplicating rows.
        this.m_adapter.clear();
        SQLiteDatabase db = DBHelper.getInstance(this).getReadableDatabase();
        Cursor cursor = db.query("Table_main", new String[]{"*"}, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                // Columns are read by position from a select-all query, so the table's column
                // order must match indices 1 to 5.
                if (!cursor.getString(1).equals("com.ixveria.android") && cursor.getString(4).equals("true")) {
                    this.m_adapter.appendValue(cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5));
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        // Sorting and filtering run once, after every row has been appended.
        this.m_adapter.sortData();
        this.m_adapter.performFilter();
    }
}
