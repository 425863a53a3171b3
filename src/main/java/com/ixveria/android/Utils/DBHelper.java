/*
 * Opens one process-wide SQLite database holding three tables: main usage rows, groups and
 * settings. onCreate builds the tables and onUpgrade migrates older files. onUpgrade finishes by
 * calling onCreate, so tables it dropped come back empty. Two static converters also turn a group
 * Intent into a length-prefixed string and back, using the column lists declared below.
 */
package com.ixveria.android.Utils;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "IxveRia.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored old version on the next
     * open.
     */
    public static final int DB_VERSION = 9;

    public static final String DB_TABLE_NAME_GROUPS = "Table_groups";

    public static final String DB_TABLE_NAME_SETTINGS = "Table_settings";
    public static final String DB_TABLE_NAME_MAIN = "Table_main";

    private static DBHelper sInstance;

    /**
     * Keys written as string extras, in this order, by convertGroupToString; convertGroupToIntent
     * reads every name not in arrayColumns back as a string.
     */
    public static final String[] stringColumns = {
            "uuid",
            "type",
            "usagesType",
            "timeAllowed",
            "launchesCount",
            "launchesLength",
            "launchesBreaks",
            "name",
            "password",
            "passwordLength",
            "forceMode",
            "startFrom",
            "status",
            "time_used",
            "launched",
            "break_used",
            "lastDay",
            "websitetime_used",
            "website_launched",
            "endOn",
            "quickFocus",
            "quickFocusTime",
            "inactive_password",
            "inactive_passwordLength",
            "inactive_forceMode",
            "active"
    };

    /**
     * List-valued keys; convertGroupToIntent turns any entry with one of these names back into a
     * string list.
     */
    public static final String[] arrayColumns = {
            "apps",
            "websites",
            "days",
            "times"
    };

    /**
     * Each entry is written as "<length> <key>:<value>", where the length counts the characters of
     * "key:value"; uuid "ab" becomes "7 uuid:ab". A missing string extra is written as the text
     * "null".
     */
    public static final String convertGroupToString(Intent data) {
        String res = "";

        for (String key : stringColumns) {
            String col = key+":"+data.getStringExtra(key);
            res += String.valueOf(col.length())+" " + col;
        }

        for (String key : arrayColumns) {
            String col = key+":";

            // Every element, including the last, is followed by the separator, so apps [x, y]
            // gives "27 apps:x::__::__::y::__::__::"; all four list extras must be present, since
            // a missing one makes this loop iterate over null.
            for (String e : data.getStringArrayListExtra(key))
                col += e+"::__::__::";

            res += String.valueOf(col.length()) +" " + col;
        }

        return res;
    }

    /**
     * Reverses convertGroupToString: "7 uuid:ab" puts the string "ab" under uuid. An empty input
     * returns an empty Intent.
     */
    public static final Intent convertGroupToIntent(String data) {
        Intent intent = new Intent();

        String temp = "";
        int nChars = 0;

        // While nChars is 0, characters are length digits up to a space; after that exactly nChars
        // characters are taken, spaces and colons included, so values may contain both.
        for (char c : data.toCharArray()) {
            if (nChars > 0) {
                temp += c;
                nChars -= 1;

                if (nChars == 0) {
                    // Splits at the first colon only; key names contain none, so colons inside a
                    // value survive.
                    String name = temp.substring(0, temp.indexOf(':'));
                    String value = temp.substring(temp.indexOf(':') + 1);

                    boolean isArray = false;

                    for (String c2 : arrayColumns) {
                        if (c2.equals(name)) {
                            ArrayList<String> arrayData = new ArrayList<>();
                            // Empty pieces are dropped, which removes the piece after the trailing
                            // separator and turns "apps:" into an empty list.
                            for (String temp2 : value.split("::__::__::"))
                                if (!temp2.isEmpty())
                                    arrayData.add(temp2);

                            isArray = true;
                            intent.putExtra(name,arrayData);
                            break;
                        }
                    }
                    if (!isArray)
                        intent.putExtra(name, value);

                    temp = "";
                }
            } else {
                if (c != ' ') {
                    temp += c;
                } else {
                    // A non-numeric length prefix throws NumberFormatException.
                    nChars = Integer.parseInt(temp);
                    temp = "";
                }
            }
        }

        return intent;
    }

    /**
     * FragmentPageMain.loadData reads this table by column position, so the column order here must
     * stay as it is.
     */
    public static final String DB_CREATE_TABLE_MAIN =
            "CREATE TABLE IF NOT EXISTS " + DB_TABLE_NAME_MAIN + " (" +
                    "_id integer primary key autoincrement, " +
                    "name TEXT, " +
                    "durations TEXT, " +
                    "launches TEXT," +
                    "isExclusion TEXT, " +
                    "days TEXT" +
            ");";

    public static final String DB_CREATE_TABLE_GROUPS =
            "CREATE TABLE IF NOT EXISTS " + DB_TABLE_NAME_GROUPS + " (" +
                    "uuid TEXT primary key, " +
                    "type TEXT, " +
                    "usagesType TEXT, " +
                    "apps TEXT, " +
                    "websites TEXT, " +
                    "days TEXT, " +
                    "times TEXT, " +
                    "timeAllowed TEXT, " +
                    "launchesCount TEXT, " +
                    "launchesLength TEXT, " +
                    "launchesBreaks TEXT, " +
                    "name TEXT, " +
                    "password TEXT, " +
                    "passwordLength TEXT, " +
                    "forceMode TEXT, " +
                    "startFrom TEXT, " +
                    "status TEXT, " +
                    "time_used TEXT, " +
                    "launched TEXT, " +
                    "break_used TEXT, " +
                    "lastDay TEXT, " +
                    "websitetime_used TEXT DEFAULT '1', " +
                    "website_launched TEXT DEFAULT '1', " +
                    "endOn TEXT, " +
                    "quickFocus TEXT, " +
                    "quickFocusTime TEXT, " +
                    "inactive_password TEXT, " +
                    "inactive_passwordLength TEXT, " +
                    "inactive_forceMode TEXT," +
                    "active TEXT" +
                    ")";

    public static final String DB_CREATE_TABLE_SETTINGS =
            "CREATE TABLE IF NOT EXISTS " + DB_TABLE_NAME_SETTINGS + " (" +
                    "_id integer primary key autoincrement, " +
                    "name TEXT, " +
                    "value TEXT" +
                    ");";

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Synchronized lazy singleton; it keeps the application context rather than the caller's, so
     * the static instance does not hold an activity.
     */
    public static synchronized DBHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DBHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d("MainActivity","create");
        // Runs when the database file is new and again at the end of onUpgrade, where IF NOT
        // EXISTS recreates only the tables that were dropped.
        db.execSQL(DB_CREATE_TABLE_MAIN);
        db.execSQL(DB_CREATE_TABLE_GROUPS);
        db.execSQL(DB_CREATE_TABLE_SETTINGS);
        Log.d("MainActivity","create done");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("MainActivity","upgrade");
        // Version 99 drops groups and settings before the version checks below run.
        if (newVersion == 99) {
            db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_NAME_GROUPS);
            db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_NAME_SETTINGS);
        }

        // Old versions 6 and 7 only gain columns: 6 gains its own and then 7's, 8 needs nothing,
        // and any other version loses its groups and settings data.
        if (oldVersion < 3 && newVersion < 4) {
            // The constructor always passes DB_VERSION 9, so this branch never runs; versions 1
            // and 2 reach the last branch and keep Table_main.
            db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_NAME_MAIN);
        } else if (oldVersion == 6 || oldVersion == 7) {
            if (oldVersion == 6) {
                db.execSQL("ALTER TABLE " + DB_TABLE_NAME_GROUPS + " ADD COLUMN quickFocus TEXT DEFAULT 'false'");
                db.execSQL("ALTER TABLE " + DB_TABLE_NAME_GROUPS + " ADD COLUMN quickFocusTime TEXT DEFAULT '0'");
            }
            db.execSQL("ALTER TABLE " + DB_TABLE_NAME_GROUPS + " ADD COLUMN inactive_password TEXT DEFAULT ''");
            db.execSQL("ALTER TABLE " + DB_TABLE_NAME_GROUPS + " ADD COLUMN inactive_passwordLength TEXT DEFAULT '0'");
            db.execSQL("ALTER TABLE " + DB_TABLE_NAME_GROUPS + " ADD COLUMN inactive_forceMode TEXT DEFAULT ''");
            db.execSQL("ALTER TABLE " + DB_TABLE_NAME_GROUPS + " ADD COLUMN active TEXT DEFAULT ''");
        } else if (oldVersion == 8) {
        } else {
            db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_NAME_GROUPS);
            db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_NAME_SETTINGS);
        }

        Log.d("MainActivity","upgrade done");

        // Recreates whatever was dropped above; altered or untouched tables already exist and are
        // left as they are.
        onCreate(db);
    }
}
