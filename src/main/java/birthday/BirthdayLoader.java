/*
 * Keeps birthday records in a SQLite table and maps rows to BirthdayRecord objects. getAll reads
 * every row, insert adds one, and updateRecord and deleteRecord act on the row whose id matches
 * the record's. newestId reads the highest id, so a caller can learn the key of a row it just
 * inserted. The id column is assigned by SQLite and never written from a record.
 */
package birthday;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import v3.BirthdayRecord;

/**
 * The birthdays kept in the app, in the table birthdays(id, name, date, category, label).
 */
public class BirthdayLoader extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "birthdays.db";

    public BirthdayLoader(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE birthdays(id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, date TEXT, category TEXT, label TEXT)");
    }

    /**
     * The version stays 1, so this is never called.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * All records in id order.
     */
    public List<BirthdayRecord> getAll() {
        List<BirthdayRecord> records = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query("birthdays", new String[]{"id", "name", "date", "category", "label"},
                null, null, null, null, "id");
        // Columns are read by position, in the projection's order: id, name, date, category,
        // label.
        while (cursor.moveToNext()) {
            records.add(new BirthdayRecord(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getString(4)));
        }
        cursor.close();
        return records;
    }

    public void insert(BirthdayRecord record) {
        // id is left out, so SQLite assigns the next key.
        ContentValues values = new ContentValues();
        values.put("name", record.getName());
        values.put("date", record.getDate());
        values.put("category", record.getCategory());
        values.put("label", record.getLabel());
        getWritableDatabase().insert("birthdays", null, values);
    }

    /**
     * Changes the name and date of the row with the record's id.
     */
    public void updateRecord(BirthdayRecord record) {
        // Only two columns are put, so the row keeps its stored category and label.
        ContentValues values = new ContentValues();
        values.put("name", record.getName());
        values.put("date", record.getDate());
        getWritableDatabase().update("birthdays", values, "id = ?", new String[]{String.valueOf(record.getId())});
    }

    public void deleteRecord(BirthdayRecord record) {
        getWritableDatabase().delete("birthdays", "id = ?", new String[]{String.valueOf(record.getId())});
    }

    /**
     * The id of the newest row (0 when there is none); callers key a record just inserted with it.
     */
    public int newestId() {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT MAX(id) FROM birthdays", null);
        // MAX over no rows still returns one row, holding NULL.
        int id = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        cursor.close();
        return id;
    }
}
