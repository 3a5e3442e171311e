/*
 * Shows a searchable list of anniversaries that merges event rows from the device contacts with
 * records from MainActivity.anniversaryStore, and lets the user add new ones. ContactsLoadTask
 * reads both sources off the main thread into the entries list, sorts it by the saved "mode"
 * preference and hands it to an AnniversaryAdapter. The options menu opens a chooser dialog. One
 * branch leads to a contact form that writes an event row to the contacts provider, the other to a
 * plain form that adds a record to the store; both then append the new entry, re-sort and refresh
 * the list. Photo choices from the adapter go through onPhotoPicked, with gallery and contact
 * picks returning via onActivityResult, and the outcome is kept in the static photo fields.
 */
package com.alnoro.eortologio.ui.epeteioi;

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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.alnoro.eortologio.ContactDateReader;
import com.alnoro.eortologio.FeastBadgeHelper;
import com.alnoro.eortologio.MainActivity;
import com.alnoro.eortologio.R;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import app.calendar.CalendarUtils;
import app.calendar.CircleCropTransformation;
import app.calendar.SpacingItemDecoration;

import anniversary.AnniversaryRecord;

import v3.BirthdayEntry;
import v3.BirthdayRecord;

/**
 * Passes itself (through owner) to AnniversaryAdapter as both its photo-pick and item listener, so
 * taps on a row's photo come back to onPhotoPicked.
 */
public class EpeteioiFragment extends Fragment implements AnniversaryAdapter.PhotoPickListener, AnniversaryAdapter.ItemListener {

    RecyclerView recyclerView;
    /**
     * Stays null until ContactsLoadTask.onPostExecute builds it, which is why the search listeners
     * guard against a null adapter.
     */
    private AnniversaryAdapter entryAdapter;
    private LinearLayoutManager layoutManager;

    /**
     * Static, so it belongs to the process rather than to one fragment instance; every photo path
     * except a plain gallery launch sets it to true.
     */
    public static boolean photoChanged;

    Context context;
    SharedPreferences preferences;
    Button pickButton;
    TextView nameView;
    TextView rawContactIdView;
    TextView contactIdView;
    /**
     * Static raw contact row id of the last picked contact, starting at -1. loadContactFromIntent
     * overwrites it only when it finds a raw contact row, and saveContactEvent writes it into the
     * inserted event row.
     */
    public static long rawContactId=-1;
    /**
     * Scratch field the background task writes the current contact row's start date into before
     * parsing it.
     */
    String dateText="";
    ArrayList<BirthdayEntry> entries = new ArrayList<>();
    /**
     * Holds this fragment so the static ContactsLoadTask can pass it to the adapter as listener.
     */
    EpeteioiFragment owner;
    /**
     * Shared by both add dialogs. Each dialog sets its checkbox from this value and its checkbox
     * listener writes it back, so the last choice carries over to the next dialog and decides the
     * date format on save.
     */
    boolean withYear=true;
    public View rootView;
    ImageView photoView;
    /**
     * Static URI of the chosen photo: the gallery document, the contact photo URI, or null after
     * resetPhoto or a contact id that cannot be parsed.
     */
    public static Uri photoUri;

    /**
     * Starts at -1 and is set to PHOTO_PICK_GALLERY, PHOTO_PICK_CONTACT or PHOTO_CLEAR by the
     * matching photo method, recording which action was taken last.
     */
    static int photoAction=-1;
    /**
     * Request codes passed to startActivityForResult. Results come back to onActivityResult,
     * which switches on them, so the values must stay distinct.
     */
    private static final int PHOTO_PICK_GALLERY = 1;
    private static final int PHOTO_PICK_CONTACT = 2;
    private static final int PHOTO_CLEAR = 3;
    private static final int CONTACT_PICK = 4;
    /**
     * Static flag reset to false each time the view is created and set to true once a contact
     * event has been saved.
     */
    public static boolean entryAdded;

    /**
     * The options menu is only built through onCreateOptionsMenu when this flag is set, so the add
     * and search items depend on it.
     */
    public EpeteioiFragment() {
        setHasOptionsMenu(true);
    }

    /**
     * The which index follows the item order built in onPhotoPicked: 0 gallery, 1 contact photo, 2
     * no photo. Any other index does nothing.
     */
    private void onPhotoActionSelected(final ImageView photoView, final String contactId, DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                pickPhotoFromGallery(photoView);
                break;
            case 1:
                setContactPhoto(photoView, contactId);
                break;
            case 2:
                resetPhoto(photoView);
                break;
        }
    }

    private static void onContactDialogConfirm(DialogInterface dialog, int id) {
        // handled by the positive button's click listener
    }

    /**
     * Fills the contact dialog from a contact picked with ACTION_PICK. It takes the contact id and
     * display name from the returned URI, then looks up the first raw contact for that id. The
     * text views it sets become the source for saveContactEvent and createIdentifiedEntry. A null
     * URI or cursor throws from requireNonNull and lands in the outer catch, so the views keep
     * their earlier text.
     */
    @SuppressLint("SetTextI18n")
    private void loadContactFromIntent(Intent data) {
        Cursor cursor = null;
        String contactId="";

        try {
            ContentResolver cr = context.getContentResolver();
            Uri uri = data.getData();
            Cursor nameCursor = cr.query(Objects.requireNonNull(uri), null, null, null, null);
            try {
                if (Objects.requireNonNull(nameCursor).moveToFirst()) {
                    // Only the first row is read. If there is none, contactId stays empty and the
                    // raw contact query below matches nothing.
                    contactId = nameCursor.getString(nameCursor.getColumnIndex(ContactsContract.Contacts._ID));
                }
                String name = nameCursor.getString(nameCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                nameView.setText(name);
            } finally {
                if (nameCursor != null) nameCursor.close();
            }

            // Find Raw Contact Id (assume 1)
            cursor = cr.query(
                    ContactsContract.RawContacts.CONTENT_URI,
                    new String[]{ContactsContract.RawContacts._ID},
                    ContactsContract.RawContacts.CONTACT_ID + "=?",
                    new String[]{contactId},
                    null);
            // With no matching raw contact row, rawContactId keeps its previous value, which is -1
            // on a fresh process.
            if (Objects.requireNonNull(cursor).moveToFirst()) {
                rawContactId = cursor.getLong(0);
            }
            cursor.close();

            // These hidden text views carry the ids from the pick result to the save step, since
            // the dialog is rebuilt each time and has no other place to hold them.
            rawContactIdView.setText(Long.toString(rawContactId));
            contactIdView.setText(contactId);
            ContentValues values = new ContentValues();}
        catch (Exception e){

        }
        finally {
            if (cursor!=null) cursor.close();}
    }

    private void dismissContactDialog(DialogInterface dialog, int id) {
        getHostActivity().removeDialog(50);
    }

    /**
     * Runs from the OK button of the plain entry form. An empty name shows a toast and returns
     * with the dialog still open. Otherwise it stores a BirthdayRecord, builds a list entry with
     * the store's newest id, inserts and re-sorts, closes the dialog and, when badge counters are
     * on, recounts today's anniversaries.
     */
    private void saveNewEntry(final EditText name, final NumberPicker day,final NumberPicker month, final NumberPicker year, final String[] type, final EditText edit, final androidx.appcompat.app.AlertDialog alertDialog, View v) {
        if (name.getText().toString().equals("")) {
            Toast.makeText(getContext(), context.getResources().getString(R.string.no_name_error), Toast.LENGTH_SHORT).show();
        }else {
            BirthdayEntry entry;
            int m = month.getValue();
            // The month picker value is written one higher. Picker value 2 with day 7 and year
            // 1990 gives "1990-3-7" here, without zero padding.
            m = m+1;
            if (withYear) {
                ContentValues values = new ContentValues();
                values.put("name", String.valueOf(name.getText()));
                values.put("date", year.getValue() + "-" + m + "-" + day.getValue());
                MainActivity.anniversaryStore.addRecord(new BirthdayRecord(String.valueOf(name.getText()), year.getValue() + "-" + m + "-" + day.getValue(), type[0], edit.getText().toString()));
            } else {
                // With the year hidden, "0000" stands in the year position, so the same example
                // stores "0000-3-7".
                MainActivity.anniversaryStore.addRecord(new BirthdayRecord(String.valueOf(name.getText()), "0000-" + m + "-" + day.getValue(), type[0], edit.getText().toString()));
            }
            // Read straight after addRecord so the new entry carries the id the store just gave
            // the record.
            int newestId = MainActivity.anniversaryStore.newestId();
            entry = ContactDateReader.createPickedEntry(day, month, year, withYear, m, newestId, name, context, false, type[0], edit.getText().toString());
            entries.add(entry);
            // Sort mode comes from the "mode" preference, defaulting to 1, the same key the load
            // task uses, so added entries land where a reload would put them.
            ContactDateReader.sortEntries(preferences.getInt("mode", 1), entries, context);
            new AnniversaryAdapter(entries, owner);
            recyclerView.setAdapter(entryAdapter);
            recyclerView.scheduleLayoutAnimation();
            alertDialog.dismiss();
            boolean button_badges = preferences.getBoolean("counters", true);
            if (button_badges) {
                // Calendar.MONTH is zero-based, so in March the task receives 2 as the month.
                Calendar calendar = Calendar.getInstance();
                int today = calendar.get(Calendar.DAY_OF_MONTH);
                int currentMonth = calendar.get(Calendar.MONTH);
                int currentYear = calendar.get(Calendar.YEAR);
                new FeastBadgeHelper.AnniversaryCountTask(context).execute(today, currentMonth, currentYear);
            }
        }
    }

    private void dismissNewEntryDialog(DialogInterface dialog, int id) {
        getHostActivity().removeDialog(50);
    }

    private static void onEntryDialogConfirm(DialogInterface dialog, int id) {
        // handled by the positive button's click listener
    }

    /**
     * Closes the chooser dialog and opens the form for an entry stored only in the app. The form
     * has a name field, day, month and year pickers, a no-year checkbox and a category spinner
     * whose choice goes into type[0]. The chosen category code and form fields are read by
     * saveNewEntry when OK is tapped.
     */
    private void showNewEntryDialog(final androidx.appcompat.app.AlertDialog firstDialog, final String[] type, View v) {
        firstDialog.dismiss();
        final androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(getHostActivity());
        View view=null;
        String viewType = preferences.getString("dateformat","dd/MM/yyyy");
        view = View.inflate(getContext(), R.layout.dialogaddbdb, null);
        if (Objects.requireNonNull(viewType).startsWith("d")) {
            view = View.inflate(getContext(), R.layout.dialogaddbdb, null);
        }
        final NumberPicker day = view.findViewById(R.id.npicker1);
        final NumberPicker month = view.findViewById(R.id.npicker2);
        final NumberPicker year = view.findViewById(R.id.npicker3);

        final CheckBox checkBoxWithoutYear = view.findViewById(R.id.checkBox);
        final EditText name = view.findViewById(R.id.txtname);
        final LinearLayout category = view.findViewById(R.id.category);
        category.setVisibility(View.VISIBLE);
        Spinner spinner = view.findViewById(R.id.spinner);
        List<String> spinnerArray =  new ArrayList<>();
        spinnerArray.add(getResources().getString(R.string.anniversary));
        spinnerArray.add(getResources().getString(R.string.other));
        spinnerArray.add(getResources().getString(R.string.custom));
        final EditText edit =  view.findViewById(R.id.edittext);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                context, R.layout.simple_spinner_item, spinnerArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner positions map to stored type codes: Anniversary is "1", Other is "2",
                // Custom is "0". The same mapping is used in saveContactEvent.
                if (position==0) {
                    type[0] = "1";
                }
                else if (position==1){
                    type[0] = "2";
                }
                else if (position==2){
                    type[0] = "0";
                }
                // Only the custom category shows the label field. The spinner's own text is
                // cleared so the typed label stands alone.
                if (position==2) {
                    edit.setVisibility(View.VISIBLE);
                    ((TextView) view).setText(null);
                } else {
                    edit.setVisibility(View.GONE);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        //checkbox
        if (withYear) {
            checkBoxWithoutYear.setChecked(false);
            year.setVisibility(View.VISIBLE);
        } else {
            checkBoxWithoutYear.setChecked(true);
            year.setVisibility(View.GONE);
        }
        // The listener reads the checkbox itself rather than isChecked; both give the same state
        // here.
        checkBoxWithoutYear.setOnCheckedChangeListener((buttonView, isChecked) -> toggleYearPickerInEntry(checkBoxWithoutYear, year, buttonView, isChecked));


        // Runs after the checkbox and year visibility are set, so the pickers start from the
        // current withYear value.
        ContactDateReader.initDatePickers(day, month, year, context, withYear);

        alertDialog.setTitle(context.getResources().getString(R.string.new_entry_to_db))
        .setView(view)
        .setCancelable(true)
        .setPositiveButton(android.R.string.ok, EpeteioiFragment::onEntryDialogConfirm)
        .setNegativeButton(android.R.string.cancel, this::dismissNewEntryDialog);
        // The positive button exists only once the dialog is shown, so show() must run before
        // getButton(BUTTON_POSITIVE).
        final androidx.appcompat.app.AlertDialog dialog = alertDialog.create();
        dialog.show();
        final Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

        // Replacing the button's own listener means the dialog no longer closes on OK by itself.
        // saveNewEntry dismisses it only after a valid save, so the empty-name toast leaves the
        // form open.
        positive.setOnClickListener(v12 -> saveNewEntry(name, day, month, year, type, edit, dialog, v12));

    }

    private void onPickContactClicked(View view) {
        pickContact();
    }

    /**
     * Runs from the OK button of the contact form. It builds one insert into ContactsContract.Data
     * of an Event row for the picked raw contact, with an event type chosen by the spinner. It
     * then adds a matching entry to the list, re-sorts it and refreshes the badges. Any exception
     * ends the method silently; if it comes before dismiss, the dialog stays open.
     */
    private void saveContactEvent(NumberPicker day, NumberPicker month, NumberPicker year, final int[] position, EditText edit, androidx.appcompat.app.AlertDialog dialog, View v) {
        // The name view is filled only by a contact pick, so an empty name means no contact was
        // chosen yet.
        if (nameView.getText().equals("")) {
            Toast.makeText(getContext(), context.getResources().getString(R.string.contact_not_selected), Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            ArrayList<ContentProviderOperation> ops = new ArrayList<>(1);

            String time;
            // Zero-pads month and day. Picker month 2 and day 7 become "03" and "07", giving
            // "1990-03-07" with a year or "--03-07" without one.
            DecimalFormat df = new DecimalFormat("00");
            String monthData = df.format(month.getValue()+1);
            String dayData = df.format(day.getValue());
            if (withYear) {
                time = year.getValue() + "-" + monthData + "-" + dayData;
            }
            else{
                time = "--"+monthData+"-"+dayData;
            }

            // Position 0 inserts an anniversary, 1 an other event, and 2 a custom event whose
            // label comes from the edit field.
            if (position[0] == 0) {
                ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Event.TYPE, ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY)
                        .withValue(ContactsContract.CommonDataKinds.Event.DATA1, time)
                        .withValue(ContactsContract.CommonDataKinds.Event.RAW_CONTACT_ID, String.valueOf(rawContactId)).build());
            }else if (position[0] == 1) {
                ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Event.TYPE, ContactsContract.CommonDataKinds.Event.TYPE_OTHER)
                        .withValue(ContactsContract.CommonDataKinds.Event.DATA1, time)
                        .withValue(ContactsContract.CommonDataKinds.Event.RAW_CONTACT_ID, String.valueOf(rawContactId)).build());
            } else if (position[0] == 2) {
                ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Event.TYPE, ContactsContract.CommonDataKinds.Event.TYPE_CUSTOM)
                        .withValue(ContactsContract.CommonDataKinds.Event.DATA1, time)
                        .withValue(ContactsContract.CommonDataKinds.Event.LABEL, edit.getText().toString())
                        .withValue(ContactsContract.CommonDataKinds.Event.RAW_CONTACT_ID, String.valueOf(rawContactId)).build());
            }

            // The list holds at most one operation, and each one is applied on its own through
            // ContactDateReader.
            for (ContentProviderOperation op : ops) {
                ContactDateReader.applyContactOperation(op, context);
            }

            BirthdayEntry entry;
            // Same position to type code mapping as the plain form. It is recomputed here because
            // this dialog stores the spinner position, not the code.
            String type="1";
            if (position[0]==0){
                type = "1";
            }
            else if (position[0]==1){
                type = "2";
            }
            else if (position[0]==2){
                type = "0";
            }
            // The new entry takes its contact id and name from the text views set by
            // loadContactFromIntent.
            entry = ContactDateReader.createIdentifiedEntry(day, month, year, withYear, contactIdView, nameView, context, false, type, edit.getText().toString());
            entries.add(entry);
            ContactDateReader.sortEntries(preferences.getInt("mode", 1), entries, context);
            new AnniversaryAdapter(entries, owner);
            recyclerView.setAdapter(entryAdapter);
            recyclerView.scheduleLayoutAnimation();
            entryAdded=true;
            dialog.dismiss();
            boolean button_badges = preferences.getBoolean("counters", true);
            if (button_badges) {
                Calendar calendar = Calendar.getInstance();
                int today = calendar.get(Calendar.DAY_OF_MONTH);
                int currentMonth = calendar.get(Calendar.MONTH);
                int currentYear = calendar.get(Calendar.YEAR);
                new FeastBadgeHelper.AnniversaryCountTask(context).execute(today, currentMonth, currentYear);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Closes the chooser dialog and opens the contact form. The user first picks a contact through
     * pickButton, whose result reaches onActivityResult, then sets the date and category. The
     * spinner position is stored in position[0] for saveContactEvent. The view fields pickButton,
     * nameView and the id views are reassigned to this dialog's views, so the pick result always
     * fills the newest form.
     */
    private void showContactDialog(final androidx.appcompat.app.AlertDialog firstDialog, final int[] position, View v) {

            //only open second dialog after first is dismissed
            firstDialog.dismiss();
            final androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(getHostActivity());
            String viewType = preferences.getString("dateformat","dd/MM/yyyy");
            View view = View.inflate(getContext(), R.layout.dialogaddcont, null);
            if (Objects.requireNonNull(viewType).startsWith("d")) {
                view = View.inflate(getContext(), R.layout.dialogaddcont, null);
            }
            final LinearLayout category = Objects.requireNonNull(view).findViewById(R.id.category);
            category.setVisibility(View.VISIBLE);
            Spinner spinner = view.findViewById(R.id.spinner);
            List<String> spinnerArray =  new ArrayList<>();
            spinnerArray.add(getResources().getString(R.string.anniversary));
            spinnerArray.add(getResources().getString(R.string.other));
            spinnerArray.add(getResources().getString(R.string.custom));
            final EditText edit =  view.findViewById(R.id.edittext);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    // The raw spinner position is kept, and it is mapped to a type code only on
                    // save.
                    position[0] = pos;
                    if (pos==2) {
                        edit.setVisibility(View.VISIBLE);
                        ((TextView) view).setText(null);
                    }else{
                        edit.setVisibility(View.GONE);
                    }
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            ArrayAdapter<String> adapter = new ArrayAdapter<>(
                    context, R.layout.simple_spinner_item, spinnerArray);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
            // These fields must point at this dialog's views before a pick, because
            // onActivityResult and loadContactFromIntent write into whatever they reference.
            pickButton = view.findViewById(R.id.btnpick);
            nameView = view.findViewById(R.id.txtname);
            rawContactIdView = view.findViewById(R.id.textrawCID);
            contactIdView = view.findViewById(R.id.textcontCID);
            pickButton.setOnClickListener(this::onPickContactClicked);

            final NumberPicker day = view.findViewById(R.id.npicker1);
            final NumberPicker month = view.findViewById(R.id.npicker2);
            final NumberPicker year = view.findViewById(R.id.npicker3);

            final CheckBox checkBoxWithoutYear = view.findViewById(R.id.checkBox);

            if (withYear) {
                checkBoxWithoutYear.setChecked(false);
                year.setVisibility(View.VISIBLE);
            } else {
                checkBoxWithoutYear.setChecked(true);
                year.setVisibility(View.GONE);
            }
            checkBoxWithoutYear.setOnCheckedChangeListener((buttonView, isChecked) -> toggleYearPickerInContact(checkBoxWithoutYear, year, buttonView, isChecked));

            ContactDateReader.initDatePickers(day, month, year, context, withYear);

            alertDialog.setTitle(context.getResources().getString(R.string.new_entry))
            .setView(view)
            .setCancelable(true)
            .setPositiveButton(android.R.string.ok, EpeteioiFragment::onContactDialogConfirm)
            .setNegativeButton(android.R.string.cancel, this::dismissContactDialog);
            final androidx.appcompat.app.AlertDialog dialog = alertDialog.create();
            dialog.show();
            final Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            // As in the plain form, overriding the listener keeps the dialog open until
            // saveContactEvent dismisses it, so a missing contact only shows a toast.
            positive.setOnClickListener(v1 -> saveContactEvent(day, month, year, position, edit, dialog, v1));
    }

    /**
     * Captures the context and default preferences that the dialogs, the load task and the menu
     * use later, so those run only after onCreate.
     */
    @SuppressLint("CommitPrefEdits")

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Calendar.getInstance();
        context = getContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        preferences.edit();
        owner = this;
        Calendar.getInstance();
    }

    /**
     * Loads the list in the background. It queries contact anniversary events and turns each
     * parseable row into an entry, then adds every record from the anniversary store, falling back
     * to AnniversaryRecord, sorting after each phase. onPreExecute gives the fragment a fresh list
     * and shows the progress view; onPostExecute wraps the result in a new adapter and hides the
     * progress view.
     */
    public static class ContactsLoadTask extends AsyncTask <String,String, ArrayList<BirthdayEntry>>{

        /**
         * Insert position that runs across both phases, so entries keep arrival order until the
         * sort. A new task starts it at 0.
         */
        int index=0;
        /**
         * Held weakly so a running task does not keep the fragment alive.
         */
        private final WeakReference<EpeteioiFragment> fragmentRef;

        public ContactsLoadTask(EpeteioiFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected ArrayList<BirthdayEntry> doInBackground(String... strings) {
            EpeteioiFragment fragment = fragmentRef.get();
            Cursor cursor = null;
            try {
                cursor = ContactDateReader.queryAnniversaries(fragment.context);}
            catch (Exception e) {
                //init error
            }

            // If the query failed or returned no rows the contact part is skipped. The cursor is
            // closed after it either way.
            if (cursor!=null && cursor.moveToFirst()&& cursor.getCount()>0) {
                do{
                    fragment.dateText = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE));
                    String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
                    String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
                    String type = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.TYPE));
                    String label = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.LABEL));

                    SimpleDateFormat[] dateFormatsWithYear = CalendarUtils.dateFormatsWithYear;
                    SimpleDateFormat[] dateFormatsWithoutYear = CalendarUtils.dateFormatsWithoutYear;
                    // parseDateWithYear tries the with-year formats and then the year-less ones
                    // from CalendarUtils. Its result gives both the year text and the parsed date,
                    // and it is called once for each.
                    String yearText = ContactDateReader.parseDateWithYear(dateFormatsWithYear, dateFormatsWithoutYear, fragment.dateText).year;
                    Date date = ContactDateReader.parseDateWithYear(dateFormatsWithYear, dateFormatsWithoutYear, fragment.dateText).date;

                    // Rows whose start date matches no format come back with a null date and are
                    // skipped.
                    if (date!=null) {
                        try {
                            BirthdayEntry entry = ContactDateReader.createBirthdayEntry(date, yearText, name, contactId, fragment.context, false, type, label);
                            fragment.entries.add(index, entry);
                            index++;
                        } catch (Exception e) {
                            //Illegal date format
                        }
                    }
                }while(cursor.moveToNext());
            }
            if (cursor!=null) cursor.close();

            // Contact entries are sorted before the store records are added, and the whole list is
            // sorted again at the end.
            ContactDateReader.sortEntries(fragment.preferences.getInt("mode", 1), fragment.entries, fragment.context);

            List<BirthdayRecord> toAdd;
            // If anniversaryStore cannot supply records, they are read through AnniversaryRecord
            // instead.
            try {
                toAdd = MainActivity.anniversaryStore.getAll();
            }catch (Exception e){
                toAdd = new AnniversaryRecord(fragment.context).getAll();
            }

            for (BirthdayRecord rec:toAdd){
                // The record id is turned into a string so contact and store entries both carry
                // string ids.
                String recId = "" + rec.id;
                SimpleDateFormat[] dateFormatsWithYear = CalendarUtils.dateFormatsWithYear;
                SimpleDateFormat[] dateFormatsWithoutYear = CalendarUtils.dateFormatsWithoutYear;
                String yearText = ContactDateReader.parseDateWithYear(dateFormatsWithYear, dateFormatsWithoutYear, rec.getDate()).year;
                Date date = ContactDateReader.parseDateWithYear(dateFormatsWithYear, dateFormatsWithoutYear, rec.getDate()).date;

                // A record whose date cannot be turned into an entry is dropped here instead of
                // stopping the load.
                try {
                    BirthdayEntry entry = ContactDateReader.createAltRecordEntry(date, yearText, recId, rec, fragment.context, false);
                    fragment.entries.add(index, entry);
                    index++;
                } catch (Exception e) {
                    //Illegal date format
                }
            }

            ContactDateReader.sortEntries(fragment.preferences.getInt("mode", 1), fragment.entries, fragment.context);

            // Returns the fragment's own list, so onPostExecute gives the adapter the same list
            // object that later additions go into.
            return fragment.entries;
        }

        /**
         * Runs on the main thread. It builds the adapter from the loaded list, attaches it with a
         * vertical layout manager and sets the item listener. Hiding the progress view is wrapped
         * in a try, so a missing view does not stop the list from showing.
         */
        @Override
        protected void onPostExecute(ArrayList<BirthdayEntry> result) {
            EpeteioiFragment fragment = fragmentRef.get();
            fragment.entryAdapter = new AnniversaryAdapter(result, fragment.owner);
            fragment.entryAdapter.setHasStableIds(false);
            fragment.recyclerView.setNestedScrollingEnabled(false);
            fragment.recyclerView.setAdapter(fragment.entryAdapter);
            fragment.recyclerView.scheduleLayoutAnimation();
            fragment.layoutManager = new LinearLayoutManager(fragment.getContext());
            fragment.layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            fragment.recyclerView.setLayoutManager(new LinearLayoutManager(fragment.recyclerView.getContext()));
            fragment.entryAdapter.setItemListener(fragment.owner);
            try {
                fragment.rootView.findViewById(R.id.rel1prog).setVisibility(View.GONE);
            }catch (Exception ignored){}
        }

        /**
         * Runs on the main thread before doInBackground, so the list swap and the progress view
         * are done before the background work starts.
         */
        @Override
        protected void onPreExecute() {
            EpeteioiFragment fragment = fragmentRef.get();
            // Each load fills a fresh list, so a reload on a recreated view does not add the
            // entries again, and the background never changes a list an adapter shows.
            fragment.entries = new ArrayList<>();
            fragment.rootView.findViewById(R.id.rel1prog).setVisibility(View.VISIBLE);
        }

        @Override
        protected void onProgressUpdate(String... values) {

        }
    }


    /**
     * Hides the year picker when "without year" is checked and records the choice in withYear,
     * which saveContactEvent reads to pick the date format.
     */
    private void toggleYearPickerInContact(final CheckBox checkBoxWithoutYear, final NumberPicker year, CompoundButton buttonView, boolean isChecked) {
        //year switch
        if (checkBoxWithoutYear.isChecked()) {
            year.setVisibility(View.GONE);
            withYear=false;
        } else {
            year.setVisibility(View.VISIBLE);
            withYear=true;
        }
    }

    /**
     * Same toggle for the plain entry form; saveNewEntry reads withYear to choose between a real
     * year and "0000".
     */
    private void toggleYearPickerInEntry(final CheckBox checkBoxWithoutYear, final NumberPicker year, CompoundButton buttonView, boolean isChecked) {
        if (checkBoxWithoutYear.isChecked()) {
            year.setVisibility(View.GONE);
            withYear=false;
        } else {
            year.setVisibility(View.VISIBLE);
            withYear=true;
        }
    }

    /**
     * Shows the contact's own photo in the given view and records it as the chosen photo. The view
     * is kept in the photoView field, where a later gallery result will also load.
     */
    public void setContactPhoto(final ImageView photoView, String contactId) {
        photoChanged = true;
        photoAction = PHOTO_PICK_CONTACT;
        this.photoView = photoView;
        Uri uri = null;
        try {
            // A contact id that is not a number leaves uri null. Picasso then shows only the
            // avatar placeholder and photoUri becomes null.
            uri = ContactDateReader.contactPhotoUri(Long.parseLong(contactId));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // All photo loads share this chain: fit and center crop to the view, the avatar as
        // placeholder, and a circle crop.
        Picasso.get()
                .load(uri)
                .fit()
                .centerCrop()
                .placeholder(R.drawable.avatar)
                .transform(new CircleCropTransformation())
                .into(this.photoView);
        photoUri = uri;
    }

    /**
     * Clears the photo. Loading a null URI shows the avatar placeholder, and photoUri is set to
     * null to match.
     */
    public void resetPhoto(ImageView photoView) {
        photoChanged = true;
        photoAction = PHOTO_CLEAR;
        this.photoView = photoView;
        Picasso.get()
                .load((Uri)null)
                .fit()
                .centerCrop()
                .placeholder(R.drawable.avatar)
                .transform(new CircleCropTransformation())
                .into(this.photoView);
        photoUri = null;
    }

    /**
     * Handles the add item. It opens a chooser whose first button, enabled only with both contact
     * permissions, leads to the contact form, and whose second leads to the plain form. Returns
     * true so the item counts as handled; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_genethlia) {
            final androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(getHostActivity());
            View view = View.inflate(getContext(), R.layout.dialogaddpersonmenu, null);
            Button me = view.findViewById(R.id.btnme);
            Button other = view.findViewById(R.id.btnxoris);
            me.setEnabled(ContextCompat.checkSelfPermission(getHostActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getHostActivity(), Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED);

            alertDialog.setTitle(context.getResources().getString(R.string.new_entry))
            .setView(view)
            .setCancelable(true)
            .setNegativeButton(android.R.string.cancel, this::dismissGenethliaDialog);

            final androidx.appcompat.app.AlertDialog dialog = alertDialog.show();

            // Single-element arrays let the dialog lambdas and spinner listeners write the
            // selection back to a holder that the save step reads.
            final int[] pos = {0};
            me.setOnClickListener(v -> showContactDialog(dialog, pos, v));

            final String[] type = {""};
            other.setOnClickListener(v -> showNewEntryDialog(dialog, type, v));return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * All three cancel handlers make the same removeDialog call on the host activity.
     */
    private void dismissGenethliaDialog(DialogInterface dialog, int id) {
        getHostActivity().removeDialog(50);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Code 1 is the contacts request made in onCreateView. The list is loaded even when
        // permission is denied, so that local records still appear.
        switch (requestCode) {
            case 1: {
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getActivity(), context.getResources().getString(R.string.contacts_not_allowed), Toast.LENGTH_SHORT).show();
                }
                new ContactsLoadTask(this).execute();
                break;
            }

            // Code 2 opens the same persistable image picker as pickPhotoFromGallery once the
            // permission is granted, and shows a toast otherwise.
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent pickIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    pickIntent.setType("image/*");
                    pickIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    pickIntent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                    startActivityForResult(pickIntent, PHOTO_PICK_GALLERY);
                } else {
                    Toast.makeText(getActivity(), context.getResources().getString(R.string.storage_not_allowed), Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Called by the adapter when a row's photo is tapped. It offers three actions in the order
     * onPhotoActionSelected expects, passing along the view and contact id.
     */
    @Override
    public void onPhotoPicked(final ImageView photoView, final String contactId) {
        final androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(context);
        alertDialog.setTitle(getString(R.string.select_action));
        alertDialog.setItems(new String[] { getString(R.string.select_photo_from_gallery), getString(R.string.contact_photo), getString(R.string.no_photo) }, (dialog, which) -> onPhotoActionSelected(photoView, contactId, dialog, which));
        alertDialog.show();
    }

    /**
     * Stores the target view before launching the picker, because the result arrives later in
     * onActivityResult and is loaded into the photoView field.
     */
    public void pickPhotoFromGallery(ImageView photoView) {
        photoAction = PHOTO_PICK_GALLERY;
        this.photoView = photoView;
        Intent pickIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        pickIntent.setType("image/*");
        pickIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        pickIntent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        startActivityForResult(pickIntent, PHOTO_PICK_GALLERY);
    }

    /**
     * The result comes back to onActivityResult under CONTACT_PICK and fills the open contact
     * form.
     */
    public void pickContact() {
        Intent pickIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(pickIntent, CONTACT_PICK);
    }

    /**
     * Returns the hosting activity, or null when the fragment is not attached.
     */
    protected androidx.fragment.app.FragmentActivity getHostActivity() {
        if (super.getActivity() != null) {
            return super.getActivity();
        } else {
            return null;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Only RESULT_OK results are handled, so a cancelled pick leaves the photo and contact form as
     * they were. Gallery results are loaded into photoView; contact picks fill the contact dialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PHOTO_PICK_GALLERY:
                    if (data != null) {
                        // Set only when the picker returned data; a gallery launch alone does not
                        // set it.
                        photoChanged = true;
                        photoUri = data.getData();
                        try {
                            Picasso.get()
                                    .load(photoUri)
                                    .fit()
                                    .centerCrop()
                                    .placeholder(R.drawable.avatar)
                                    .transform(new CircleCropTransformation())
                                    .into(photoView);
                            // Keeps read access to the picked document after the app restarts.
                            // This relies on the persistable grant flag set on the picker intent.
                            context.getContentResolver().takePersistableUriPermission(photoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                // After the contact is loaded, the pick button is swapped for the name view.
                case CONTACT_PICK:
                    loadContactFromIntent(data);
                    pickButton.setVisibility(View.GONE);
                    nameView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Inflates the add and search items. The add icon is tinted white, and the search view is
     * wired to filter the adapter as the query is typed or submitted.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_genethlia, menu);

        MenuItem item = menu.findItem(R.id.menu_genethlia);
        Drawable drawable = item.getIcon();
        // mutate keeps the tint from spreading to other users of the same drawable.
        drawable.mutate().setColorFilter(Color.argb(255, 255, 255, 255), PorterDuff.Mode.SRC_IN);
        item.setIcon(drawable);

        SearchManager searchManager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        Objects.requireNonNull(searchManager);
        // Uses the host activity's searchable configuration, so the fragment must be attached when
        // the menu is built.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getHostActivity().getComponentName()));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The adapter stays null until ContactsLoadTask finishes.
                if (entryAdapter != null) entryAdapter.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Before the load finishes the adapter is null; the exception is swallowed and the
                // text is not filtered.
                try {
                    entryAdapter.getFilter().filter(newText);
                }catch (Exception e){
                    //null adapters
                }
                return false;
            }
        });

        searchView.setMaxWidth(android.R.attr.width);
    }

    /**
     * Inflates the list layout, sets up the recycler view and starts loading. The load starts at
     * once when both contact permissions are held or a rationale is due. Otherwise both
     * permissions are requested with code 1, and onRequestPermissionsResult starts the load.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_genethlia,container,false);
        // Each new view resets the flag, so it reports only contact events saved since the list
        // was last built.
        entryAdded=false;

        recyclerView = rootView.findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // Converts dp to pixels for the item spacing: 0 dp below and 4 dp above, so at a density
        // of 2.0 the top gap is 8 px.
        int bottomSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics());
        int topSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        recyclerView.addItemDecoration(new SpacingItemDecoration(bottomSpacing, topSpacing));

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            new ContactsLoadTask(this).execute();
        } else {
            // When a rationale is due, the app shows a toast and loads without asking again, so
            // only store records and whatever contacts are readable appear.
            if (ActivityCompat.shouldShowRequestPermissionRationale(getHostActivity(), Manifest.permission.READ_CONTACTS)) {
                Toast.makeText(getActivity(), context.getResources().getString(R.string.contacts_not_allowed), Toast.LENGTH_SHORT).show();
                new ContactsLoadTask(this).execute();
            } else {
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, 1);
            }
        }

        return rootView;
    }
}
