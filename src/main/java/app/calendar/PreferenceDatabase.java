/*
 * Stores string preferences as key/value rows in the single table pref of the SQLite database
 * userpref, managed through SQLiteOpenHelper. getAllPrefs reads every row into a map, and putPref
 * writes one key by updating its row or inserting a new one.
 */
package app.calendar;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

public class PreferenceDatabase extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "userpref";


    public PreferenceDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Column 0 is _key and column 1 is _value, following the table's column order under SELECT *.
     * An empty table gives an empty map.
     */
    public HashMap<String, String> getAllPrefs() {
        HashMap<String, String> entries = new HashMap<>();
        String selectQuery = "SELECT  * FROM pref";
        Cursor cursor = getWritableDatabase().rawQuery(selectQuery, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String key = cursor.getString(0);
                    String pref = cursor.getString(1);
                    entries.put(key, pref);
                } while (cursor.moveToNext());
            }
        }

        if (cursor != null) {
            cursor.close();
        }
        return entries;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String createTable = "CREATE TABLE IF NOT EXISTS " + "pref" + "(" +
                "_key" + " TEXT PRIMARY KEY," +
                "_value" + " TEXT" +
                ")";
        db.execSQL(createTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // A version change drops every stored preference before the table is recreated.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "pref");
        onCreate(sqLiteDatabase);
    }

    public void putPref(String key, String value) {

            SQLiteDatabase database = this.getWritableDatabase();
            ContentValues values = new ContentValues();


            values.put("_key", key);
            values.put("_value", value);

            // update returns the number of rows changed; zero means the key is absent, so a row is
            // inserted. insertOrThrow throws if the insert fails.
            if (database.update("pref", values, "_key = ?", new String[]{key}) == 0) {
                database.insertOrThrow("pref", null, values);
                database.close();
            }
        }
}
