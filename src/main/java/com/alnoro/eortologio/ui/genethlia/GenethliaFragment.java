/*
 * Shows the birthday list: contact birthdays from the contacts provider plus records from the
 * local birthday store, merged into one sorted list in a RecyclerView. ContactsLoadTask fills
 * `entries` off the UI thread and builds the adapter when done. The options menu opens a chooser
 * leading to one of two add dialogs: one saves a named record to the store, the other writes a
 * birthday event to a picked raw contact. Both add paths append to `entries` and re-sort, and can
 * start a badge count task. Photo choices and the contact pick go through request codes, and their
 * results arrive in onActivityResult.
 */
package com.alnoro.eortologio.ui.genethlia;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.SearchManager;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.alnoro.eortologio.ContactDateReader;
import com.alnoro.eortologio.FeastBadgeHelper;
import com.alnoro.eortologio.MainActivity;
import com.alnoro.eortologio.R;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.calendar.CalendarUtils;
import app.calendar.CircleCropTransformation;
import app.calendar.SpacingItemDecoration;

import v3.BirthdayEntry;
import birthday.BirthdayLoader;
import v3.BirthdayRecord;

public class GenethliaFragment extends Fragment implements GenethliaAdapter.PhotoPickListener, GenethliaAdapter.ItemListener {

    public View rootView;
    private LinearLayoutManager layoutManager;
    /**
     * Stays null until ContactsLoadTask.onPostExecute builds it, so the search listeners must
     * tolerate a null adapter.
     */
    private GenethliaAdapter adapter;
    RecyclerView recyclerView;
    /**
     * Raw contact id of the contact picked in the add-contact dialog, and the target of the
     * birthday event insert. It stays -1 until a pick finds a raw contact. Being static, it keeps
     * its value across fragment instances and later dialogs.
     */
    public static long rawContactId = -1;
    /**
     * Reset to false on each onCreateView and set to true after a contact birthday is written in
     * saveContactEntry.
     */
    public static boolean contactsChanged = false;
    /**
     * Uri of the chosen photo, or null after resetPhoto or a failed contact photo lookup. It is
     * static, so loadContactPhoto must write it through `this.` because its local variable has the
     * same name.
     */
    public static Uri photoUri;
    public static boolean photoChanged = false;
    ImageView photoView;
    TextView nameView, rawIdView, contactIdView;
    Button pickButton;
    /**
     * Records the last photo choice: 1 for gallery, 2 for contact photo, 3 for no photo; -1 means
     * none has been made yet.
     */
    static int photoSource = -1;
    /**
     * The list the adapter shows. ContactsLoadTask replaces it before each load, and the two add
     * dialogs append to it and re-sort it in place.
     */
    ArrayList<BirthdayEntry> entries = new ArrayList<>();
    /**
     * Holds the raw DATA1 text of the contact row being parsed; the background loop overwrites it
     * for every row.
     */
    String eventData = "";
    Context context;
    /**
     * True means dates are saved with a year. The no-year checkbox flips it, and because it is a
     * field, the last choice carries over into the next add dialog of either kind.
     */
    boolean includeYear = true;
    SharedPreferences preferences;
    /**
     * Always `this`; the static ContactsLoadTask and the adapter use it as the listener for photo
     * picks and item events.
     */
    GenethliaFragment hostFragment;


    /**
     * Registers for onCreateOptionsMenu, so the add and search menu items appear.
     */
    public GenethliaFragment(){
        setHasOptionsMenu(true);
    }

    @SuppressLint("CommitPrefEdits")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Calendar cal = Calendar.getInstance();
        // The context and preferences cached here are used later by the background task and by
        // every dialog, so they must be set before onCreateView starts a load.
        context = this.getContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(this.getContext());
        SharedPreferences.Editor editor = preferences.edit();
        hostFragment = this;
        Calendar.getInstance();
    }

    /**
     * AsyncTask that loads the birthday entries from the contacts and the local database.
     */
    public static class ContactsLoadTask extends AsyncTask<String, String, ArrayList<BirthdayEntry>>{

        /**
         * Held weakly, so the running task does not keep a finished fragment in memory.
         */
        private final WeakReference<GenethliaFragment> fragmentRef;

        public ContactsLoadTask(GenethliaFragment fragment){

            fragmentRef = new WeakReference<>(fragment);
        }


        /**
         * Insertion index into `entries`. It grows by one per added entry, so it always equals the
         * list size and each add lands at the end, even after the list has been sorted.
         */
        int entryCount = 0;
        @Override
        protected ArrayList<BirthdayEntry> doInBackground(String... strings) {
            GenethliaFragment fragment = fragmentRef.get();

            String name = "";
            Cursor cursor = null;
            try {
                // If the contacts query throws, for instance when the contacts permission is
                // missing, the cursor stays null and only stored records are listed.
                cursor = ContactDateReader.queryBirthdays(fragment.context);
            } catch (Exception ignored) {

            }
            if (cursor != null) {
                // Each row is one contact birthday event; a row whose entry cannot be built is
                // skipped, and the loop goes on.
                if (cursor.moveToFirst() && cursor.getCount() > 0) {
                    do {
                        // DATA1 holds the event's date text, in either a with-year or a year-less
                        // form; both format lists are tried when parsing it.
                        fragment.eventData = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Contactables.DATA1));
                        String contactID = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Contactables.CONTACT_ID));
                        name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));


                        // parseDateWithYear returns a pair: year is the year text ("0000" when
                        // there is none) and date is the Date. It is called once for each half.
                        String dateText = ContactDateReader.parseDateWithYear(
                                CalendarUtils.dateFormatsWithYear,
                                CalendarUtils.dateFormatsWithoutYear,
                                fragment.eventData
                        ).year;
                        Date date = ContactDateReader.parseDateWithYear(
                                CalendarUtils.dateFormatsWithYear,
                                CalendarUtils.dateFormatsWithoutYear,
                                fragment.eventData
                        ).date;

                        try {
                            BirthdayEntry entry = ContactDateReader.createBirthdayEntry(
                                    date,
                                    dateText,
                                    name,
                                    contactID,
                                    fragment.context,
                                    true,
                                    "",
                                    ""
                            );
                            // Entries are built on the background thread and added straight into
                            // the fragment's list, which onPreExecute has just replaced.
                            fragment.entries.add(entryCount, entry);
                            entryCount++;
                        } catch (Exception ignored) {

                        }
                    } while (cursor.moveToNext());
                }
                // The cursor is closed whether or not it had rows.
                cursor.close();
            }
            // Sorted here and again after the stored records are added; the "mode" preference,
            // default 1, chooses the order.
            ContactDateReader.sortEntries(
                    fragment.preferences.getInt("mode", 1),
                    fragment.entries,
                    fragment.context
            );

            List<BirthdayRecord> list;
            try {
                // Uses the activity's shared store when it works, and falls back to a fresh
                // BirthdayLoader on any exception, such as the store not being set up yet.
                list = MainActivity.birthdayStore.getAll();
            } catch (Exception e) {
                list = new BirthdayLoader(fragment.context).getAll();
            }
            // Stored records are appended after the sorted contact entries; the final sort puts
            // them in place.
            for (BirthdayRecord birthdayRecord : list) {
                // The record id becomes the entry key ("db_" + id), the one edit and delete
                // match.
                name = "" + birthdayRecord.id;

                // Stored dates are written as "year-month-day" with "0000" for no year, as in
                // saveNamedEntry, so the same parser handles them.
                String dateText = ContactDateReader.parseDateWithYear(
                        CalendarUtils.dateFormatsWithYear,
                        CalendarUtils.dateFormatsWithoutYear,
                        birthdayRecord.getDate()
                ).year;
                Date date = ContactDateReader.parseDateWithYear(
                        CalendarUtils.dateFormatsWithYear,
                        CalendarUtils.dateFormatsWithoutYear,
                        birthdayRecord.getDate()
                ).date;


                try {
                    BirthdayEntry entry = ContactDateReader.createRecordEntry(
                            date,
                            dateText,
                            name,
                            birthdayRecord,
                            fragment.context,
                            true
                    );
                    fragment.entries.add(entryCount, entry);
                    entryCount++;
                }
                catch (Exception ignored) {

                }


            }

            // The final sort over contacts and records together decides the order the adapter
            // shows.
            ContactDateReader.sortEntries(
                    fragment.preferences.getInt("mode", 1),
                    fragment.entries,
                    fragment.context
            );
            // Returns the same list object the fragment holds, so the adapter and later add
            // dialogs share it.
            return fragment.entries;
        }


        @Override
        protected void onPostExecute(ArrayList<BirthdayEntry> ret) {

            GenethliaFragment fragment = fragmentRef.get();
            //This code executes on the UI thread after doInBackground has finished.

            fragment.adapter = new GenethliaAdapter(ret, fragment.hostFragment);
            fragment.adapter.setHasStableIds(false);
            fragment.recyclerView.setNestedScrollingEnabled(false);
            // Runs on the UI thread, so the adapter is attached only once the full sorted list is
            // ready.
            fragment.recyclerView.setAdapter(fragment.adapter);
            fragment.recyclerView.scheduleLayoutAnimation();


            fragment.layoutManager = new LinearLayoutManager(fragment.getContext());
            fragment.layoutManager.setOrientation(OrientationHelper.VERTICAL);
            fragment.recyclerView.setLayoutManager(new LinearLayoutManager(fragment.recyclerView.getContext()));
            // The fragment gets item callbacks from the adapter and already receives photo picks
            // through the constructor argument.
            fragment.adapter.setItemListener(fragment.hostFragment);

            //Remove progress bar
            try {
                // Wrapped so that a root view without the progress bar cannot stop the load from
                // finishing.
                fragment.rootView.findViewById(R.id.rel1prog).setVisibility(View.GONE);
            } catch (Exception ignored) {}
        }

        @Override
        protected void onPreExecute() {
            GenethliaFragment fragment = fragmentRef.get();
            // Each load fills a fresh list, so a reload on a recreated view does not add the
            // entries again, and the background never changes a list an adapter shows.
            fragment.entries = new ArrayList<>();
            // Shows the progress bar until onPostExecute hides it.
            fragment.rootView.findViewById(R.id.rel1prog).setVisibility(View.VISIBLE);
        }

        @Override
        protected void onProgressUpdate(String... text) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers return another result code and change nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Code 2 comes from pickContact. The contact's name is shown in place of the pick
                // button, which also makes saveContactEntry accept the dialog.
                case 2:
                    // Read the picked contact
                    readContactFromIntent(data);
                    pickButton.setVisibility(View.GONE);
                    nameView.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    // Code 1 comes from the image picker; without data there is no Uri to show or
                    // keep.
                    if (data == null)
                        return;
                    photoChanged = true;
                    photoUri = data.getData();
                    try {
                        Picasso.get().load(photoUri).fit().centerCrop().placeholder(R.drawable.avatar).transform(new CircleCropTransformation()).into(photoView);
                        // Taking the persistable read grant that ACTION_OPEN_DOCUMENT offered
                        // keeps the stored Uri readable after the app restarts; any failure is
                        // only printed.
                        context.getContentResolver().takePersistableUriPermission(photoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    break;
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private void readContactFromIntent(Intent intent) {
        ContentResolver cr = context.getContentResolver();
        String contactId = "";
        // The picked contact Uri points at a single contact, and its _ID is the contact id used to
        // find its raw contacts.
        try (Cursor cursor = cr.query(intent.getData(), null, null, null, null)) {
            if (cursor.moveToFirst()){
                contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Data._ID));
            }

            String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            nameView.setText(name);

            cursor.close();

            // Get the raw contact;
            try (Cursor rawCur = cr.query(ContactsContract.RawContacts.CONTENT_URI,
                    new String[] {ContactsContract.RawContacts._ID},
                    ContactsContract.RawContacts.CONTACT_ID+"=?",
                    new String[] {contactId}, null)) {
                // Only the first raw contact of the contact is used; if none matches, rawContactId
                // keeps its earlier value.
                if (rawCur.moveToFirst()){
                    rawContactId = rawCur.getLong(0);
                }

            }
            // Both ids are put in the dialog's views. contactIdView is read later when
            // saveContactEntry builds the new list entry.
            rawIdView.setText(Long.toString(rawContactId));
            contactIdView.setText(contactId);

            ContentValues cv = new ContentValues();

        } catch (Exception ignored) {}
    }

    /**
     * Called when the user has clicked a photo and we should display the photo actions.
     *
     * @param photoView The photoview.
     */
    @Override
    public void onPhotoPicked(ImageView photoView, String contactId) {

        // Ask for the possible actions (including removing the photo).

        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(getString(R.string.select_action));
        // The order of these labels is the `which` index handled in handlePhotoChoice: 0 gallery,
        // 1 contact photo, 2 no photo.
        final String[] items = new String[]{
                getString(R.string.select_photo_from_gallery),
                getString(R.string.contact_photo),
                getString(R.string.no_photo)
        };

        // Both the view and the contact id are passed on, so the chosen action updates that same
        // row's image.
        dialog.setItems(
                items,
                (arg0, arg1) -> handlePhotoChoice(photoView, contactId, arg0, arg1));
        dialog.show();

    }

    private void handlePhotoChoice(
            ImageView photoView,
            String contactId,
            android.content.DialogInterface arg0,
            int which
    ) {
        // An index outside 0 to 2 does nothing.
        switch (which) {
            case 0:
                pickPhotoFromGallery(photoView);
                break;

            case 1:
                loadContactPhoto(photoView, contactId);
                break;

            case 2:
                resetPhoto(photoView);
                break;
        }
    }

    public void pickPhotoFromGallery(ImageView photoView) {
        // The image view is stored because the picked Uri arrives later, in onActivityResult code
        // 1, which loads it into this.photoView.
        photoSource = 1;
        this.photoView = photoView;
        Intent getAction = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        getAction.setType("image/*");
        // Asking for a persistable grant lets onActivityResult keep access to the document after
        // the app restarts.
        getAction.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        startActivityForResult(getAction, 1);
    }

    public void loadContactPhoto(ImageView photoView, String contactId) {
        photoChanged = true;
        photoSource = 2;
        this.photoView = photoView;
        Uri photoUri = null;
        try {
            // A contact id that is not a number throws here; the Uri then stays null, and Picasso
            // shows only the placeholder.
            photoUri = ContactDateReader.contactPhotoUri(Long.parseLong(contactId));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Picasso.get().load(photoUri).fit().centerCrop().placeholder(R.drawable.avatar).transform(new CircleCropTransformation()).into(this.photoView);
        // Assigns the static field; the local variable of the same name would otherwise hide it.
        this.photoUri = photoUri;
    }

    public void resetPhoto(ImageView photoView) {
        photoChanged = true;
        photoSource = 3;
        this.photoView = photoView;
        // Loading a null Uri leaves the avatar placeholder in the view, which is how "no photo" is
        // shown.
        Picasso.get().load((Uri) null).fit().centerCrop().placeholder(R.drawable.avatar).transform(new CircleCropTransformation()).into(this.photoView);
        photoUri = null;
    }

    /**
     * Launches the contact picker.
     */
    public void pickContact(){
        // The result comes back to onActivityResult with request code 2.
        Intent pickContact = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(pickContact, 2);
    }

    /**
     * Placeholder listener: the real OK handler is put on the button after show(), so this one
     * never runs.
     */
    private static void ignoreDialogResult(DialogInterface dialog, int which) {
    }

    private static void ignoreDialogClick(DialogInterface dialog, int which) {}

    private void saveNamedEntry(EditText txtname, NumberPicker monthPicker, NumberPicker yearPicker, NumberPicker dayPicker, AlertDialog dialog, View listener) {
        // An empty name shows a toast and returns without closing the dialog, so the user can fix
        // it.
        if (txtname.getText().toString().equals("")) {
            Toast.makeText(getContext(), context.getResources().getString(R.string.no_name_error), Toast.LENGTH_SHORT).show();

            return;
        }
        // The month picker is zero-based. For example, value 2 gives month 3, and with year 1990
        // and day 7 the stored date is "1990-3-7" with no zero padding.
        int month = monthPicker.getValue() + 1;

        if (includeYear) {
            ContentValues v = new ContentValues();
            v.put("name", String.valueOf(txtname.getText()));
            v.put("date", yearPicker.getValue() + "-" + month + "-" + dayPicker.getValue());

            MainActivity.birthdayStore.insert(new BirthdayRecord(String.valueOf(txtname.getText()), yearPicker.getValue() + "-" + month + "-" + dayPicker.getValue(), "", ""));
        } else {
            // Without a year, "0000" is stored as the year, so the text "0000-3-7" still parses in
            // the three-part form.
            MainActivity.birthdayStore.insert(new BirthdayRecord(String.valueOf(txtname.getText()), "0000-" + month + "-" + dayPicker.getValue(), "", ""));
        }
        // The id of the record just inserted keys the new entry ("db_" + id).
        int newestId = MainActivity.birthdayStore.newestId();
        // The picker values are read again to build the list entry, with includeYear deciding
        // whether the year picker counts.
        BirthdayEntry ceNew = ContactDateReader.createPickedRecordEntry(
                dayPicker,
                monthPicker,
                yearPicker,
                includeYear,
                month,
                newestId,
                txtname,
                context,
                true
        );
        // Added and re-sorted in place, so the shared list keeps the same order as a full reload.
        entries.add(ceNew);
        ContactDateReader.sortEntries(
                preferences.getInt("mode", 1),
                entries,
                context
        );
        new GenethliaAdapter(entries, hostFragment);
        recyclerView.setAdapter(adapter);
        recyclerView.scheduleLayoutAnimation();
        // Dismissed only after a successful save; the button listener set after show() replaces
        // AlertDialog's auto-dismiss.
        dialog.dismiss();
        // With the "counters" preference on (the default), a badge count runs for today.
        // Calendar.MONTH is zero-based, so it is passed on unchanged.
        if (preferences.getBoolean("counters", true)){
            Calendar cal = Calendar.getInstance();
            Integer day, month1, year;
            day = cal.get(Calendar.DAY_OF_MONTH);
            month1 = cal.get(Calendar.MONTH);
            year = cal.get(Calendar.YEAR);
            new FeastBadgeHelper.BirthdayCountTask(context).execute(
                    day, month1, year
            );
        }
    }

    private void showAddEntryDialog(AlertDialog menuDialog, View listener) {

        menuDialog.dismiss();
        // Closes the chooser dialog first, so only the add dialog stays on screen.
        final AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
        final NumberPicker npicker1;
        final NumberPicker npicker2;
        final NumberPicker npicker3;
        View view;

        String sharedPrefDate = this.preferences.getString("dateformat", "dd/MM/yyyy");
        view = View.inflate(getContext(), R.layout.dialogaddbdb, null);
        assert sharedPrefDate != null;
        if (sharedPrefDate.startsWith("d"))
            view = View.inflate(getContext(), R.layout.dialogaddbdb, null);
        npicker1 = view.findViewById(R.id.npicker1);
        npicker2 = view.findViewById(R.id.npicker2);
        npicker3 = view.findViewById(R.id.npicker3);
        final CheckBox checkBox = view.findViewById(R.id.checkBox);
        final EditText txtname;

        txtname = view.findViewById(R.id.txtname);

        // The checkbox means "no year", so its state is the inverse of includeYear, and the year
        // picker is shown only when a year is kept.
        if (includeYear) {
            checkBox.setChecked(false);
            npicker3.setVisibility(View.VISIBLE);
        } else {
            checkBox.setChecked(true);
            npicker3.setVisibility(View.GONE);
        }

        // Toggling updates includeYear right away, which both the save and a later dialog read.
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) ->
                onNoYearToggledEntry(checkBox, npicker3, buttonView, isChecked));

        // Sets the picker ranges, with includeYear deciding how the year picker is set up.
        ContactDateReader.initDatePickers(npicker1, npicker2, npicker3, context, includeYear);

        builder.setTitle(
                context.getResources().getString(R.string.new_entry_to_db)
                )
                .setView(view).setCancelable(true)
                .setPositiveButton(android.R.string.ok, GenethliaFragment::ignoreDialogResult)
                .setNegativeButton(android.R.string.cancel, this::onCancelPickDialog);
        final AlertDialog alertDialog;
        alertDialog = builder.create();
        alertDialog.show();
        final NumberPicker finalNpicker = npicker1;
        final NumberPicker finalNpicker2 = npicker2;
        final NumberPicker finalNpicker3 = npicker3;
        final AlertDialog finalAlertDialog = alertDialog;
        // Set after show() because getButton returns the button only once the dialog exists. The
        // pickers map as npicker1 day, npicker2 month, npicker3 year.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> saveNamedEntry(txtname, finalNpicker2, finalNpicker3, finalNpicker, finalAlertDialog, v));

    }

    private void showAddContactDialog(AlertDialog dialogInterface, View listener) {

        dialogInterface.dismiss();
        final AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
        final NumberPicker npicker1;
        final NumberPicker npicker2;
        final NumberPicker npicker3;
        View view = View.inflate(getContext(), R.layout.dialogaddcont, null);
        String sharedPrefDate = this.preferences.getString("dateformat", "dd/MM/yyyy");
        assert sharedPrefDate != null;
        // The same layout serves every date format.
        if (sharedPrefDate.startsWith("d"))
            view = View.inflate(getContext(), R.layout.dialogaddcont, null);
        assert view != null;

        // These views are fields because onActivityResult and readContactFromIntent fill them in
        // after the contact picker returns.
        pickButton = view.findViewById(R.id.btnpick);
        nameView = view.findViewById(R.id.txtname);
        rawIdView = view.findViewById(R.id.textrawCID);
        contactIdView = view.findViewById(R.id.textcontCID);
        // Opens the system contact picker; its result goes to onActivityResult with request code
        // 2.
        pickButton.setOnClickListener(this::onPickContactClicked);


        npicker1 = view.findViewById(R.id.npicker1);
        npicker2 = view.findViewById(R.id.npicker2);
        npicker3 = view.findViewById(R.id.npicker3);
        final CheckBox checkBox = view.findViewById(R.id.checkBox);

        if (includeYear) {
            checkBox.setChecked(false);
            npicker3.setVisibility(View.VISIBLE);
        } else {
            checkBox.setChecked(true);
            npicker3.setVisibility(View.GONE);
        }
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) ->
                onNoYearToggledEntry(checkBox, npicker3, buttonView, isChecked));

        ContactDateReader.initDatePickers(npicker1, npicker2, npicker3, context, includeYear);

        builder.setTitle(
                context.getResources().getString(R.string.new_entry)
                )
                .setView(view).setCancelable(true)
                .setPositiveButton(android.R.string.ok, GenethliaFragment::ignoreDialogClick)
                .setNegativeButton(android.R.string.cancel, this::onCancelContactDialog);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        final NumberPicker finalNpicker = npicker1;
        final NumberPicker finalNpicker2 = npicker2;
        final NumberPicker finalNpicker3 = npicker3;
        // Same picker mapping as the named-entry dialog: npicker2 month, npicker1 day, npicker3
        // year, passed in the order saveContactEntry declares.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> saveContactEntry(finalNpicker2, finalNpicker, finalNpicker3, alertDialog, v));

    }

    private void saveContactEntry(NumberPicker monthPicker, NumberPicker dayPicker, NumberPicker yearPicker, AlertDialog dialog, View listener) {
        // Compares the name view's text with "" and shows a toast, keeping the dialog open, when
        // they are equal.
        if (nameView.getText().equals("")) {
            Toast.makeText(getContext(), context.getResources().getString(R.string.contact_not_selected), Toast.LENGTH_SHORT).show();

        } else {
            try {
                // Only one operation is ever added: a single insert of a birthday event.
                ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>(1);
                DecimalFormat mFormatter = new DecimalFormat("00");
                // Zero-padded to two digits: month picker value 2 and day 7 give "03" and "07", so
                // the year-less form is "--03-07".
                String month = mFormatter.format(monthPicker.getValue() + 1);
                String date = mFormatter.format(dayPicker.getValue());
                // Without a year, the date starts with "--" followed by the two-digit month and
                // the two-digit day.
                String dateStr = "--" + month + "-" + date;

                // With a year, the form is "1990-03-07"; the year itself is not padded.
                if (includeYear) dateStr = yearPicker.getValue() + "-" + month + "-" + date;

                // Inserts a birthday Event data row into the raw contact found by
                // readContactFromIntent; rawContactId must be set for the row to attach to that
                // contact.
                ops.add(ContentProviderOperation.newInsert(
                        ContactsContract.Data.CONTENT_URI)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Event.TYPE, ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY)
                        .withValue(ContactsContract.CommonDataKinds.Event.START_DATE, dateStr)
                        .withValue(ContactsContract.Data.RAW_CONTACT_ID, String.valueOf(rawContactId))
                        .build());


                // Each operation is applied on its own through the helper rather than as one
                // batch.
                for (ContentProviderOperation op : ops) {
                    ContactDateReader.applyContactOperation(op, context);
                }
                // The new entry is built from the same picker values and the ids shown in the
                // dialog, so it matches what a reload from contacts would show.
                BirthdayEntry ceNew = ContactDateReader.createIdentifiedEntry(
                        dayPicker,
                        monthPicker,
                        yearPicker,
                        includeYear,
                        contactIdView,
                        nameView,
                        context,
                        true,
                        "",
                        ""
                );
                entries.add(ceNew);
                ContactDateReader.sortEntries(
                        preferences.getInt("mode", 1),
                        entries,
                        context
                );
                new GenethliaAdapter(entries, hostFragment);
                recyclerView.setAdapter(adapter);
                recyclerView.scheduleLayoutAnimation();
                // Set only after the insert and the list update succeed; any exception in this
                // block leaves the dialog open and the list unchanged.
                contactsChanged = true;
                dialog.dismiss();
                if (preferences.getBoolean("counters", true)) {

                    Calendar cal;
                    cal = Calendar.getInstance();
                    Integer day, month1, year;

                    day = cal.get(Calendar.DAY_OF_MONTH);
                    month1 = cal.get(Calendar.MONTH);
                    year = cal.get(Calendar.YEAR);

                    new FeastBadgeHelper.BirthdayCountTask(context).execute(
                            day, month1, year
                    );

                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Triggered when the no-year checkbox is toggled; hides the year picker when it is checked.
     *
     * @param checkBox   The no-year checkbox
     * @param npicker3   The year NumberPicker
     * @param buttonView
     * @param isChecked
     */
    private void onNoYearToggledEntry(CheckBox checkBox, NumberPicker npicker3, CompoundButton buttonView, boolean isChecked) {
        // Reads the checkbox itself rather than isChecked; both give the same state inside this
        // listener.
        if (checkBox.isChecked()) {
            npicker3.setVisibility(View.GONE);
            includeYear = false;
        } else {
            npicker3.setVisibility(View.VISIBLE);
            includeYear = true;
        }
    }

    private void onCancelAddDialog(DialogInterface dialog, int id) {
        // The add dialogs themselves close through the builder's cancel button; this also asks the
        // host activity to remove its managed dialog with id 50.
        getHostActivity().removeDialog(50);
    }

    private void onCancelContactDialog(DialogInterface dialog, int id) {
        getHostActivity().removeDialog(50);
    }

    private void onCancelPickDialog(DialogInterface dialog, int id) {
        getHostActivity().removeDialog(50);
    }

    private void onPickContactClicked(View v) {
        pickContact();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {



        inflater.inflate(R.menu.menu_genethlia, menu);
        MenuItem item = menu.findItem(R.id.menu_genethlia);
        Drawable drawable = item.getIcon();
        // mutate() gives this item its own copy of the drawable, so the white tint does not spread
        // to other users of the same icon.
        drawable.mutate().setColorFilter(Color.argb(255,255,255, 255), PorterDuff.Mode.SRC_IN);
        item.setIcon(drawable);

        SearchManager searchManager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);

        MenuItem item1 = menu.findItem(R.id.search);

        SearchView searchView = (SearchView) item1.getActionView();
        // Connects the SearchView to the host activity's searchable configuration.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getHostActivity().getComponentName()));
        // Both callbacks only filter the adapter's rows and never reload the list.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Filter as you type; the adapter stays null until ContactsLoadTask finishes
                if (adapter != null) (adapter).getFilter().filter(query);
                // Returning false leaves the default SearchView handling of the submit in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Filter as you type

                try {
                    (adapter).getFilter().filter(query);

                } catch (Exception ignored) {

                }
                // Any failure during filtering, such as a null adapter before the load ends, is
                // ignored.
                return false;
            }


        });

        searchView.setMaxWidth(android.R.attr.width);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.menu_genethlia) {

            AlertDialog.Builder alert;
            alert = new AlertDialog.Builder(getHostActivity());
            View view = View.inflate(getContext(), R.layout.dialogaddpersonmenu, null);
            Button me;


            me = view.findViewById(R.id.btnme);
            Button other = view.findViewById(R.id.btnxoris);

            // The contact option needs both read and write contacts permission, since
            // saveContactEntry writes into the contacts provider.
            me.setEnabled(ContextCompat.checkSelfPermission(getHostActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(getHostActivity(), Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED);

            alert.setTitle(
                            context.getResources().getString(R.string.new_entry)
                    )
                    .setView(view).setCancelable(true)
                    .setNegativeButton(android.R.string.cancel, this::onCancelAddDialog);
            // show() returns the dialog, which each option passes on so the next dialog can
            // dismiss it.
            AlertDialog alertDialog = alert.show();

            // Each button opens its own add dialog: "me" the contact one, "other" the one stored
            // in the local database.
            me.setOnClickListener(v -> showAddContactDialog(alertDialog, v));

            other.setOnClickListener(v -> showAddEntryDialog(alertDialog, v));


            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected FragmentActivity getHostActivity() {

        // Throws instead of returning null, so callers fail at once when the fragment is not
        // attached.
        if (super.getActivity() == null)
            throw new RuntimeException("null returned from getActivity()");
        else
            return super.getActivity();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 is the contacts request made in onCreateView; code 2 is a storage request
        // for the image picker.
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Permission was granted. There is nothing to do.
                } else {

                    Toast.makeText(getActivity(), context.getResources().getString(R.string.contacts_not_allowed), Toast.LENGTH_SHORT).show();
                    // permission denied.
                }

                // The load starts whether or not permission was granted; without it, only stored
                // records may appear.
                new ContactsLoadTask(this).execute();
                break;
            }
            // Code 2 opens the same persistable image picker as pickPhotoFromGallery, using request
            // code 1.
            case 2:
                // An empty result array means the request was cancelled, and it is handled like a
                // denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Permission was granted, open the image picker.
                    Intent getAction = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    getAction.setType("image/*");
                    getAction.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                    startActivityForResult(getAction, 1);
                } else {

                    Toast.makeText(getActivity(), context.getResources().getString(R.string.storage_not_allowed), Toast.LENGTH_SHORT).show();
                    // permission denied.
                }

                break;
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.fragment_genethlia, container, false);

        int topSpacing = 4, bottomSpacing;

        bottomSpacing = 0;

        // Each new view starts with contactsChanged false; only a contact insert in this view sets
        // it again.
        contactsChanged = false;
        recyclerView = rootView.findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // Converts dp to pixels: at a density of 2.0, the 4 dp top spacing becomes 8 px, and the 0
        // dp bottom spacing stays 0.
        bottomSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bottomSpacing, getResources().getDisplayMetrics());
        topSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, topSpacing, getResources().getDisplayMetrics());
        recyclerView.addItemDecoration(new SpacingItemDecoration(bottomSpacing, topSpacing));


        // Both contacts permissions are checked, because loading reads contacts and the
        // add-contact path writes them.
        boolean grantedCont = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
        boolean grantedWrStr = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED;

        // Either permissions are granted and the load starts now, or a rationale toast is shown
        // and the load still runs, or both permissions are requested and the load starts from
        // onRequestPermissionsResult code 1.
        if (grantedCont&&grantedWrStr)
            new ContactsLoadTask(this).execute();
        else if (ActivityCompat.shouldShowRequestPermissionRationale(getHostActivity(), Manifest.permission.READ_CONTACTS)){
            Toast.makeText(getActivity(), context.getResources().getString(R.string.contacts_not_allowed), Toast.LENGTH_SHORT).show();
            new ContactsLoadTask(this).execute();
        } else {
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, 1);
        }

        return rootView;
    }


}
