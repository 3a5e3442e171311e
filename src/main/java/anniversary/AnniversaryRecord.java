package anniversary;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import v3.BirthdayRecord;

/**
 * The anniversaries kept in the app, in the table anniversaries(id, name, date, category, label).
 * Category "1" is an anniversary, "2" other, "0" custom with its label.
 */
public class AnniversaryRecord extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "anniversaries.db";

    public AnniversaryRecord(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE anniversaries(id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, date TEXT, category TEXT, label TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * All records in id order.
     */
    public List<BirthdayRecord> getAll() {
        return query(null, null);
    }

    /**
     * The record with this id, or null.
     */
    public BirthdayRecord getById(String id) {
        // id is the primary key, so at most one row matches.
        List<BirthdayRecord> records = query("id = ?", new String[]{id});
        return records.isEmpty() ? null : records.get(0);
    }

    public void addRecord(BirthdayRecord record) {
        // values leaves out id, so SQLite gives the row the next AUTOINCREMENT id.
        getWritableDatabase().insert("anniversaries", null, values(record));
    }

    /**
     * Writes every column of the row with the record's id.
     */
    public void save(BirthdayRecord record) {
        // A record whose id matches no row changes nothing.
        getWritableDatabase().update("anniversaries", values(record), "id = ?", new String[]{String.valueOf(record.getId())});
    }

    public void delete(BirthdayRecord record) {
        getWritableDatabase().delete("anniversaries", "id = ?", new String[]{String.valueOf(record.getId())});
    }

    /**
     * The id of the newest row (0 when there is none); callers key a record just added with it.
     */
    public int newestId() {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT MAX(id) FROM anniversaries", null);
        // MAX(id) over an empty table is one NULL row, which getInt reads as 0.
        int id = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        cursor.close();
        return id;
    }

    private List<BirthdayRecord> query(String selection, String[] selectionArgs) {
        List<BirthdayRecord> records = new ArrayList<>();
        // The column order here fixes the indices 0 to 4 read below.
        Cursor cursor = getReadableDatabase().query("anniversaries", new String[]{"id", "name", "date", "category", "label"},
                selection, selectionArgs, null, null, "id");
        while (cursor.moveToNext()) {
            records.add(new BirthdayRecord(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getString(4)));
        }
        cursor.close();
        return records;
    }

    /**
     * id is never written, so it stays the row's key on update.
     */
    private static ContentValues values(BirthdayRecord record) {
        ContentValues values = new ContentValues();
        values.put("name", record.getName());
        values.put("date", record.getDate());
        values.put("category", record.getCategory());
        values.put("label", record.getLabel());
        return values;
    }
}
