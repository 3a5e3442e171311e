// Stands in for the Android contacts provider (authority com.android.contacts) for runs and tests; register it with Robolectric.setupContentProvider.
package contacts;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import java.util.ArrayList;

/**
 * Keeps contacts, raw contacts and data rows in an in-memory SQLite database created with the
 * provider, so they last only while this provider instance lives, unlike the real contacts
 * provider, which keeps them on disk.
 */
public class ContactsProviderStandIn extends ContentProvider {

    private static final int CONTACTS = 1, CONTACT_ID = 2, RAW_CONTACTS = 3, DATA = 4, PHONES = 5, EMAILS = 6;
    // Indexed by the codes above: what each uri reads.
    private static final String[] VIEWS = {null, "view_contacts", "view_contacts", "raw_contacts", "view_data", "view_phones", "view_emails"};
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#", CONTACT_ID);
        MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/emails", EMAILS);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, in_visible_group INTEGER NOT NULL)");
                db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER NOT NULL)");
                db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL, mimetype TEXT NOT NULL,"
                        + " data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT, data7 TEXT, data8 TEXT,"
                        + " data9 TEXT, data10 TEXT, data11 TEXT, data12 TEXT, data13 TEXT, data14 TEXT, data15 TEXT)");
                // A contact's display name is that of its first structured name row.
                db.execSQL("CREATE VIEW view_contacts AS SELECT _id, in_visible_group, (SELECT d.data1 FROM data d"
                        + " JOIN raw_contacts r ON r._id = d.raw_contact_id WHERE r.contact_id = contacts._id AND d.mimetype = '"
                        + StructuredName.CONTENT_ITEM_TYPE + "' ORDER BY d._id LIMIT 1) AS display_name FROM contacts");
                // A contact with no structured name row gets a null display_name here, where the
                // real provider falls back to other data such as a phone number or email.
                db.execSQL("CREATE VIEW view_data AS SELECT d.*, r.contact_id AS contact_id, c.display_name AS display_name,"
                        + " c.in_visible_group AS in_visible_group FROM data d JOIN raw_contacts r ON r._id = d.raw_contact_id"
                        + " JOIN view_contacts c ON c._id = r.contact_id");
                db.execSQL("CREATE VIEW view_phones AS SELECT * FROM view_data WHERE mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'");
                db.execSQL("CREATE VIEW view_emails AS SELECT * FROM view_data WHERE mimetype = '" + Email.CONTENT_ITEM_TYPE + "'");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        if (match == CONTACT_ID) {
            selection = DatabaseUtils.concatenateWhere(selection, "_id = ?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
        }
        return helper.getReadableDatabase().query(VIEWS[match], projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int match = MATCHER.match(uri);
        // Every raw contact gets a new contact of its own with no aggregation, where the real
        // provider may join it to an existing contact and derives visibility from its groups.
        if (match == RAW_CONTACTS) {
            // Each raw contact gets a contact of its own, in a visible group.
            ContentValues contact = new ContentValues();
            contact.put(Data.IN_VISIBLE_GROUP, 1);
            values = values == null ? new ContentValues() : new ContentValues(values);
            values.put(RawContacts.CONTACT_ID, db.insertOrThrow("contacts", null, contact));
            return ContentUris.withAppendedId(uri, db.insertOrThrow("raw_contacts", null, values));
        }
        return ContentUris.withAppendedId(uri, db.insertOrThrow(dataTable(uri), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Only data rows can be updated or deleted here; the real provider also takes contact and
        // raw contact uris.
        return helper.getWritableDatabase().update(dataTable(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(dataTable(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every uri, where the real provider returns the row or directory MIME
        // type.
        return null;
    }

    // Rows are written only through Data.CONTENT_URI (and RawContacts.CONTENT_URI for inserts).
    private static String dataTable(Uri uri) {
        if (MATCHER.match(uri) != DATA) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return "data";
    }

    /**
     * Adds a contact through the provider (one applyBatch, as an app would) and returns its
     * contact id: a raw contact with a structured name, plus an Event row (START_DATE, TYPE,
     * LABEL) when eventDate is not null, a mobile Phone row when phone is not null and a home
     * Email row when email is not null.
     */
    public static long addContact(Context context, String displayName, String givenName, String familyName,
                                  String eventDate, int eventType, String eventLabel, String phone, String email) throws Exception {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI).build());
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                .withValue(StructuredName.DISPLAY_NAME, displayName)
                .withValue(StructuredName.GIVEN_NAME, givenName)
                .withValue(StructuredName.FAMILY_NAME, familyName)
                .build());
        if (eventDate != null) {
            ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                    .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                    .withValue(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE)
                    .withValue(Event.START_DATE, eventDate)
                    .withValue(Event.TYPE, eventType)
                    .withValue(Event.LABEL, eventLabel)
                    .build());
        }
        if (phone != null) {
            ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                    .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                    .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                    .withValue(Phone.NUMBER, phone)
                    .withValue(Phone.TYPE, Phone.TYPE_MOBILE)
                    .build());
        }
        if (email != null) {
            ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                    .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                    .withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE)
                    .withValue(Email.ADDRESS, email)
                    .withValue(Email.TYPE, Email.TYPE_HOME)
                    .build());
        }
        ContentProviderResult[] results = context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        try (Cursor cursor = context.getContentResolver().query(RawContacts.CONTENT_URI, new String[]{RawContacts.CONTACT_ID},
                RawContacts._ID + " = ?", new String[]{String.valueOf(ContentUris.parseId(results[0].uri))}, null)) {
            cursor.moveToFirst();
            return cursor.getLong(0);
        }
    }
}
