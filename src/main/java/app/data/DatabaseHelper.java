/*
 * Stores user-added names in a SQLite table. getAllRecords reads every row into NameRecord
 * objects, and addName, save and delete write one record each, with values() building the shared
 * column set. Rows are keyed by the auto-increment _id, and only getAllRecords copies it into a
 * record. So save and delete find their row only for records that were read back first.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The names the user added, in the table names(_id, name, day, month), month 1–12.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "names.db";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE names(_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, day INTEGER, month INTEGER)");
    }

    /**
     * The version stays 1, so this is never called and the schema stays as onCreate made it.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * All records in insertion (_id) order.
     */
    public ArrayList<NameRecord> getAllRecords() {
        ArrayList<NameRecord> records = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query("names", new String[]{"_id", "name", "day", "month"},
                null, null, null, null, "_id");
        while (cursor.moveToNext()) {
            NameRecord record = new NameRecord(cursor.getString(1), cursor.getInt(2), cursor.getInt(3));
            // The constructor takes no id, so the row key is set on the package-visible field for
            // save and delete to find the row.
            record.id = cursor.getLong(0);
            records.add(record);
        }
        cursor.close();
        return records;
    }

    public void addName(NameRecord record) {
        getWritableDatabase().insert("names", null, values(record));
    }

    /**
     * Updates the stored row with the record's id; a record without an id changes nothing.
     */
    public void save(NameRecord record) {
        getWritableDatabase().update("names", values(record), "_id = ?", new String[]{String.valueOf(record.id)});
    }

    public void delete(NameRecord record) {
        getWritableDatabase().delete("names", "_id = ?", new String[]{String.valueOf(record.id)});
    }

    /**
     * _id is left out, so an insert lets SQLite assign the next key and an update never changes
     * it.
     */
    private static ContentValues values(NameRecord record) {
        ContentValues values = new ContentValues();
        values.put("name", record.getName());
        values.put("day", record.getDay());
        values.put("month", record.getMonth());
        return values;
    }
}
