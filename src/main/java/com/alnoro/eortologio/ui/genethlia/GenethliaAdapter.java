/*
 * Feeds a RecyclerView with birthday entries, showing one card per entry, or a single empty-state
 * cell when the shown list is empty. Tapping a card opens a bottom dialog whose edit and delete
 * actions write back to one of two places: a local birthday store for entries whose key starts
 * with "db", or the birthday event rows of the device contacts. After a write, the code updates
 * both the shown list and the full list and can restart a badge-count task. onClick copies the
 * tapped entry into static fields, and the edit, save and delete handlers read those fields later,
 * so onClick must run first. Per-entry photo choices are kept in the default SharedPreferences
 * under keys built from the entry key.
 */
package com.alnoro.eortologio.ui.genethlia;

import android.Manifest;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.alnoro.eortologio.ContactDateReader;
import com.alnoro.eortologio.FeastBadgeHelper;
import com.alnoro.eortologio.MainActivity;
import com.alnoro.eortologio.R;

import app.calendar.CircleCropTransformation;
import app.calendar.GreeklishConverter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import v3.BirthdayEntry;
import v3.BirthdayRecord;

public class GenethliaAdapter extends RecyclerView.Adapter<GenethliaAdapter.GenethliaViewHolder> implements Filterable {
    /**
     * Created once when the class loads and shared by every adapter instance; it is the reference
     * date handed to parseBirthdayDate and setupDatePickers.
     */
    static Calendar today = Calendar.getInstance();
    /**
     * The bottom dialog that is currently open; onClick checks it so that a second tap cannot open
     * another one while it is showing.
     */
    static Dialog dialog;
    /**
     * cid through ageCount, together with photoKey and selectedIndex, hold a snapshot of the
     * tapped entry. onClick writes them and the edit, save and delete handlers read them; because
     * they are static, every adapter instance shares them.
     */
    static String cid = "";
    static Uri photoUri;
    static String contactName;
    static String birthdayDate = "";
    static int daysLeft;
    static int ageCount;
    static String zodiac;
    static String photoKey;
    static int selectedIndex = 0;
    /**
     * True when the tapped date has a year. onClick sets it from parseBirthdayDate and the
     * checkbox flips it; saveBirthday uses it to choose between dated and yearless storage
     * formats.
     */
    static boolean withYear = true;
    /**
     * The list that is actually shown. It is static, so the constructor and publishResults replace
     * it for all instances; positions in getItemCount, onBindViewHolder and selectedIndex refer to
     * this list.
     */
    private static ArrayList<BirthdayEntry> birthdays;
    /**
     * Receives photo-pick requests from the edit dialog, together with the cid of the tapped
     * entry.
     */
    public PhotoPickListener listener;
    TextView  titleView;
    /**
     * prefs and prefsEditor are assigned only in the card branch of onCreateViewHolder, so the
     * code that reads them runs only after at least one card holder has been created.
     */
    SharedPreferences.Editor prefsEditor;
    SharedPreferences prefs;
    Context context;
    /**
     * Read from the "dateformat" preference with dd/MM/yyyy as the default; contact START_DATE
     * values are formatted with it before being compared to the card text.
     */
    String dateFormat;
    /**
     * The unfiltered list that the filter searches; updates and deletions are mirrored into it so
     * that later searches still see them.
     */
    private ArrayList<BirthdayEntry> allBirthdays;

    /**
     * Both fields start as the same list object. dialog is reset so that a dialog left over from
     * an earlier adapter cannot block onClick.
     */
    public GenethliaAdapter(ArrayList<BirthdayEntry> data, PhotoPickListener listener) {
        GenethliaAdapter.birthdays = data;
        dialog = null;
        allBirthdays = data;
        this.listener = listener;
    }

    /**
     * Paints the row with the animator's current ARGB value; onBindViewHolder registers it for
     * each frame of the highlight animation.
     */
    private static void setItemBackground(GenethliaViewHolder holder, ValueAnimator valueAnimator) {
        holder.itemView.setBackgroundColor((int) valueAnimator.getAnimatedValue());
    }

    // Inflates the cell layout from xml when needed
    @Override
    @SuppressLint("CommitPrefEdits")
    public GenethliaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 10 comes from getItemViewType when the shown list is empty; that layout has none of
        // the card views.
        context = parent.getContext();
        if (viewType == 10) {
            /* If the view type is 10, it signifies that the RecyclerView should display an empty view to indicate a lack of birthdays */
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.genethlia_empty_view, parent, false);
            return new GenethliaViewHolder(view);
        } else {
            /* Obtain the default SharedPreferences instance */
            prefs = PreferenceManager.getDefaultSharedPreferences(context);

            /* Create and obtain an editor to save the preference modifications */
            prefsEditor = prefs.edit();

            // The pattern is kept for onClick and saveBirthday, which need it to parse the shown
            // date and to match contact rows.
            dateFormat = prefs.getString("dateformat", "dd/MM/yyyy");

            Calendar.getInstance();

            /* Inflate the layout for the genethlia card and set the context */
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.genethliacard, parent, false);
            context = parent.getContext();
            return new GenethliaViewHolder(view);
        }
    }

    /**
     * Builds a fresh entry, swaps it into both lists, refreshes the view, re-sorts both lists by
     * the "mode" preference (default 1), and then optionally recounts badges. The save paths in
     * the edit dialog call it.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void updateBirthday(int position, Uri photoUri, String name, String dateString, int daysLeft, String zodiac, int ageCount, String eventProviderId, int pic) {
        /* Create a new instance of the BirthdayEntry class representing a birthday entry with the given data */
        BirthdayEntry tempGenethlia = new BirthdayEntry(photoUri, name, dateString, daysLeft, zodiac, ageCount, eventProviderId, pic);

        /* Replace the existing birthday at the specified index with the updated birthday, in the shown list and in the full list the filter searches */
        allBirthdays.set(allBirthdays.indexOf(birthdays.get(position)), tempGenethlia);
        // This line must run after the allBirthdays lookup above: indexOf searches for the old
        // entry that is still held at position, and replacing it first would make indexOf return
        // -1 and set throw.
        birthdays.set(position, tempGenethlia);

        /* Update the RecyclerView with the new data */
        notifyDataSetChanged();

        /* Pass the updated lists and the current mode on to ContactDateReader */
        ContactDateReader.sortEntries(prefs.getInt("mode", 1), birthdays, context);
        // Both lists are sorted because, once a filter has run, they are separate objects; before
        // that, both calls sort the same list.
        ContactDateReader.sortEntries(prefs.getInt("mode", 1), allBirthdays, context);

        /* Check the 'counters' preference and run the background task to update the birthday counters if needed */
        if (prefs.getBoolean("counters", true)) {
            // Calendar.MONTH is zero-based, so for the fifth of March the task receives 5, 2 and
            // the year in that order.
            final Calendar ce = Calendar.getInstance();
            final int cd = ce.get(Calendar.DATE);
            final int cm = ce.get(Calendar.MONTH);
            final int cy = ce.get(Calendar.YEAR);
            /* Execute a background task to update the birthday counters */
            new FeastBadgeHelper.BirthdayCountTask(context).execute(cd, cm, cy);
        }
    }

    /* Called to bind data to the ViewHolder */
    @Override
    public void onBindViewHolder(GenethliaViewHolder holder, int position) {
        /* Check if the birthdays list is not empty */
        if (birthdays.size() > 0) {
            /* Bind the data to the ViewHolder's views */
            String bday = birthdays.get(position).getDate();
            // The shown date doubles as data: onClick reads this text back into birthdayDate, and
            // the contacts branches compare it against formatted START_DATE values to find the
            // matching row.
            holder.subtitleView.setText(bday);

            /* Construct keys for the photo mode and photo URI based on the contact ID (cid) */
            String PHOTO_MODE_KEY = "photo_mode_" + birthdays.get(position).getKey();
            // For an entry with key db_7, the keys are photo_mode_db_7 and photo_uri_db_7, the
            // same keys saveBirthday writes for database record 7.
            String PHOTO_URI_KEY = "photo_uri_" + birthdays.get(position).getKey();

            /* Retrieve the saved photo mode from preferences with a default value of 2 (the entry's own photo) */
            int photoMode = prefs.getInt(PHOTO_MODE_KEY, 2);

            /* Logic for loading contact person's photo into the ImageView using Picasso */
            if (photoMode == 2) {
                // Photo of the entry is loaded using Picasso
                Picasso.get()
                        .load(birthdays.get(position).getPhotoUri())
                        .fit()
                        .centerCrop()
                        .placeholder(R.drawable.avatar)
                        .transform(new CircleCropTransformation())
                        .into(holder.photoView);
            } else if (photoMode == 1) {
                // Getting from a URI configured by the user (local photo)
                Uri uri = Uri.parse(prefs.getString(PHOTO_URI_KEY, ""));
                // The URI string is the one saveBirthday stored from GenethliaFragment.photoUri;
                // if nothing was stored, it parses from an empty string.
                Picasso.get()
                        .load(uri)
                        .fit()
                        .centerCrop()
                        .placeholder(R.drawable.avatar)
                        .transform(new CircleCropTransformation())
                        .into(holder.photoView);
            } else if (photoMode == 3) {
                // Setting a placeholder image using Picasso
                Picasso.get()
                        .load((Uri) null)
                        .fit()
                        .centerCrop()
                        .placeholder(R.drawable.avatar)
                        .transform(new CircleCropTransformation())
                        .into(holder.photoView);
            }

            /* Bind other data to the corresponding views */
            holder.nameView.setText(birthdays.get(position).getName());

            /* Set the text and visibility of the "daysView" based on the value in the "daysLeftView" */
            if (birthdays.get(position).getDaysLeft() > 1) {
                // Days left with plural case
                holder.daysView.setText(String.valueOf(birthdays.get(position).getDaysLeft()));
                // Counts are shown at 20sp, while the longer "today" text uses 14sp so that it
                // fits the same view.
                holder.daysView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                holder.daysLeftView.setVisibility(View.VISIBLE);
                holder.daysLeftView.setText(context.getString(R.string.days_left));
            } else if (birthdays.get(position).getDaysLeft() == 1) {
                // Days left with singular case
                holder.daysView.setText("1");
                holder.daysView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                holder.daysLeftView.setVisibility(View.VISIBLE);
                holder.daysLeftView.setText(context.getString(R.string.day_left));
            } else {
                // Today is Birthday
                holder.daysView.setText(context.getResources().getString(R.string.today_is_birthday));
                // A daysLeft of 0 or less takes this branch. daysLeftView keeps its visibility
                // here; only its text is cleared.
                holder.daysView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                holder.daysLeftView.setText("");
            }

            // getLabel supplies the zodiac label, the same value onClick later copies into zodiac.
            holder.zodiacView.setText(birthdays.get(position).getLabel());
            holder.ageView.setText(String.valueOf(birthdays.get(position).getYears()));
            // cidView holds the entry key, not a plain contact id; onClick reads it back into the
            // static cid passed to the photo picker.
            holder.cidView.setText(String.valueOf(birthdays.get(position).getKey()));
            // A year count of -1 marks a date without a year, the value updateBirthday receives
            // from yearless saves, so the age row is hidden.
            if (!(birthdays.get(position).getYears() == -1))
                holder.ageLayout.setVisibility(View.VISIBLE);
            else
                holder.ageLayout.setVisibility(View.GONE);
            holder.zodiacPic.setImageResource(birthdays.get(position).getZodiacIcon());

            /* Check if the birthday is today, and apply transition and background color animation */
            if (holder.highlightAnimator != null) holder.highlightAnimator.cancel();
            // The cancel just above stops an animator left on a recycled holder, which would
            // otherwise keep repainting a row that now shows another entry.
            if (birthdays.get(position).getDaysLeft() == 0) {
                int to = ContextCompat.getColor(holder.itemView.getContext(), R.color.yellowish);
                int from = ContextCompat.getColor(holder.itemView.getContext(), android.R.color.transparent);
                // The color runs from yellowish to transparent. A repeat count of 3 means four
                // runs of 1500 ms, about 6 seconds in all, and each run restarts from yellow and
                // ends transparent.
                ValueAnimator d = ValueAnimator.ofObject(new ArgbEvaluator(), to, from);
                d.setRepeatCount(3);
                d.setDuration(1500);

                d.addUpdateListener(animation -> setItemBackground(holder, animation));
                holder.highlightAnimator = d;
                d.start();
            } else {
                /* Set a transparent background color for regular birthdays */
                holder.itemView.setBackgroundColor(holder.itemView.getContext().getResources().getColor(android.R.color.transparent));
            }
        }
    }

    /* Returns the total number of items in the data set held by the adapter */
    @Override
    public int getItemCount() {
        // When the list is empty, one item is reported so that the RecyclerView still asks for the
        // empty view of type 10.
        if (birthdays.size() > 0) {
            return birthdays.size();
        } else {
            return 1;
        }
    }

    /* ViewHolder class for binding data to RecyclerView item views */
    public class GenethliaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * These views exist only in the card layout; an empty-view holder leaves them null, which
         * is harmless because binding and clicks both check for an empty list first.
         */
        TextView nameView, subtitleView, daysView, zodiacView;
        /**
         * Holds the same view as the base class field; onClick disables it while the bottom dialog
         * is open.
         */
        View itemView;
        ImageView photoView, zodiacPic;
        TextView ageView, cidView;
        RelativeLayout ageLayout;
        TextView daysLeftView;
        /**
         * Assigned in onClick from the bottom dialog, not from the card layout.
         */
        LinearLayout editLayout, deleteLayout;
        /**
         * The highlight animation currently attached to this holder, kept so that a later bind can
         * cancel it.
         */
        ValueAnimator highlightAnimator;

        public GenethliaViewHolder(View view) {
            super(view);

            /* Initialize the views used within the ViewHolder */
            nameView = view.findViewById(R.id.textView1);
            subtitleView = view.findViewById(R.id.textView2);
            daysView = view.findViewById(R.id.textView3);
            zodiacView = view.findViewById(R.id.zodio);
            photoView = view.findViewById(R.id.photo);
            ageView = view.findViewById(R.id.age);
            cidView = view.findViewById(R.id.cid);
            zodiacPic = view.findViewById(R.id.zodiac_pic);
            ageLayout = view.findViewById(R.id.agelayout);
            daysLeftView = view.findViewById(R.id.daysleft);
            itemView = view;

            /* Set an OnClickListener for the entire ViewHolder item */
            view.setOnClickListener(this);
        }

        /**
         * The dismiss listener of the bottom dialog, re-enabling the row that onClick disabled.
         */
        private void enableItem(DialogInterface dialogInterface) {
            itemView.setEnabled(true);
        }

        /**
         * Passes the static cid, the key of the last tapped entry, so the picker knows which entry
         * the photo belongs to.
         */
        private void pickPhoto(ImageView photo, View view) {
            try {
                listener.onPhotoPicked(photo, cid);
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }

        /**
         * Reads the checkbox itself rather than isChecked; checked means no year, which hides the
         * year picker and clears withYear for the next save.
         */
        private static void onYearToggled(CheckBox checkBox, NumberPicker numberPicker, CompoundButton buttonView, boolean isChecked) {
            if (checkBox.isChecked()) {
                // "Without Year" is selected
                numberPicker.setVisibility(View.GONE);
                withYear = false;
            } else {
                // "With Year" is selected
                numberPicker.setVisibility(View.VISIBLE);
                withYear = true;
            }
        }

        /**
         * A month change can shorten the month, for example from 31 days to 30, so the day picker
         * range is recomputed, taking withYear into account.
         */
        private static void onMonthChanged(NumberPicker day, NumberPicker month, NumberPicker year, NumberPicker picker, int oldVal, int newVal) {
            /* Called when the month picker changes */
            ContactDateReader.updateDayPickerRange(day, month, year, withYear);
        }

        /**
         * The year matters for February, so a change of year recomputes the day range.
         */
        private static void onYearChanged(NumberPicker day, NumberPicker month, NumberPicker year, NumberPicker picker, int oldVal, int newVal) {
            /* Called when the year picker changes */
            ContactDateReader.updateDayPickerRangeForYear(day, month, year);
        }

        /**
         * This is the OK handler of the edit dialog. Keys starting with "db" update the local
         * store; any other key updates the contact's birthday event row. Both branches then
         * rebuild the entry through updateBirthday.
         */
        private void saveBirthday(NumberPicker day, NumberPicker month, NumberPicker year, EditText editName, View view, DialogInterface dialogInterface, int which) {
            if (photoKey.startsWith("db")) {
                /* ---------------- db case ---------------- */
                List<BirthdayRecord> items = MainActivity.birthdayStore.getAll();
                // The loop stops at the first record whose "db_" plus id equals the selected
                // entry's key, and id keeps that record's number.
                int id = 0;
                // Month pickers are zero-based here, so a picker value of 2 becomes month 3,
                // March.
                int m = month.getValue() + 1;
                for (BirthdayRecord rec : items) {
                    id = rec.getId();
                    if (("db_" + rec.id).equals(birthdays.get(selectedIndex).getKey())) {
                        id = rec.id;
                        break;
                    }
                }

                // Get the new age
                int newAgeCount = ContactDateReader.computeAgeAndDaysUntil(day, month, year)[0];
                int newDaysLeft = ContactDateReader.computeAgeAndDaysUntil(day, month, year)[1];

                String PHOTO_MODE_KEY = "photo_mode_db_" + id;
                String PHOTO_URI_KEY = "photo_uri_db_" + id;
                // Photo preferences are written only when the fragment flags a change; each choice
                // goes both to SharedPreferences and to MainActivity.store under the same key.
                if (GenethliaFragment.photoChanged) {
                    if (GenethliaFragment.photoSource == 1) {
                        // Set photo mode to "Local"
                        prefsEditor.putInt(PHOTO_MODE_KEY, 1);
                        // Save photo URI
                        prefsEditor.putString(PHOTO_URI_KEY, GenethliaFragment.photoUri + "");
                        MainActivity.store.putPref(PHOTO_MODE_KEY,"1");
                        MainActivity.store.putPref(PHOTO_URI_KEY,GenethliaFragment.photoUri + "");
                    } else if (GenethliaFragment.photoSource == 2) {
                        // Set photo mode to "Picasso"
                        prefsEditor.putInt(PHOTO_MODE_KEY, 2);
                        MainActivity.store.putPref(PHOTO_MODE_KEY,"2");
                    } else if (GenethliaFragment.photoSource == 3) {
                        // Set photo mode to "None"
                        prefsEditor.putInt(PHOTO_MODE_KEY, 3);
                        MainActivity.store.putPref(PHOTO_MODE_KEY,"3");
                    }
                    prefsEditor.apply();
                    // The chosen URI becomes the photo of the rebuilt entry in updateBirthday.
                    photoUri = GenethliaFragment.photoUri;
                }
                // The store receives unpadded year-month-day text, so 5 March 1990 becomes
                // 1990-3-5, and without a year it becomes 0000-3-5.
                if (withYear) {
                    MainActivity.birthdayStore.updateRecord(new BirthdayRecord(id, Objects.requireNonNull(editName).getText().toString(), (year.getValue() + "-" + (month.getValue() + 1) + "-" + day.getValue()) + ""));
                } else {
                    MainActivity.birthdayStore.updateRecord(new BirthdayRecord(id, Objects.requireNonNull(editName).getText().toString(), ("0000-" + (month.getValue() + 1) + "-" + day.getValue()) + ""));
                }

                // newDay and newMonth are padded to two digits, so the list shows 05/03/1990, or
                // 05/03 without a year.
                String newMonth = String.valueOf(m);
                if (m < 10) {
                    newMonth = "0" + m + "";
                }
                String newDay = String.valueOf(day.getValue());
                if (day.getValue() < 10) {
                    newDay = "0" + day.getValue() + "";
                }
                // Takes the 1-based month, like the stored date, so the sign matches the picked
                // day.
                String zodiac = ContactDateReader.getZodiacNameForDate(day.getValue(), month.getValue() + 1, context);
                if (withYear) {
                    // The database branch uses the edited name and keeps the entry key as "db_"
                    // plus id.
                    updateBirthday(selectedIndex, photoUri, Objects.requireNonNull(editName).getText().toString(), newDay + "/" + newMonth + "/" + year.getValue() + "", newDaysLeft, zodiac, newAgeCount, "db_" + id, ContactDateReader.getZodiacDrawableId(zodiac, context));
                } else {
                    updateBirthday(selectedIndex, photoUri, Objects.requireNonNull(editName).getText().toString(), newDay + "/" + newMonth + "", newDaysLeft, zodiac, -1, "db_" + id, ContactDateReader.getZodiacDrawableId(zodiac, context));
                }
                // Clearing the flag stops the next edit from rewriting photo preferences it did
                // not change.
                GenethliaFragment.photoChanged = false;
            } else {
                /* ---------------- contacts case ---------------- */
                try {
                    // Scans every birthday event row and keeps the _ID of the last row whose
                    // display name and formatted start date equal the tapped card's name and shown
                    // date.
                    ContentResolver cr = view.getContext().getContentResolver();
                    DecimalFormat df;
                    String[] projection = new String[]{Phone.DISPLAY_NAME, Phone._ID, CommonDataKinds.Event.START_DATE,};
                    String EventSelection = CommonDataKinds.Event.MIMETYPE + "= ? AND " + CommonDataKinds.Event.TYPE + "=" + CommonDataKinds.Event.TYPE_BIRTHDAY;
                    String[] EventSelectionArgs = new String[]{CommonDataKinds.Event.CONTENT_ITEM_TYPE};
                    // Both contact permissions are required; without them no row is changed and
                    // the dialog is only dismissed.
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                        Cursor phones = cr.query(ContactsContract.Data.CONTENT_URI, projection, EventSelection, EventSelectionArgs, null);
                        String name;
                        String bday;
                        // This local cid shadows the static field and holds the Data row _ID to
                        // update.
                        String cid = "";
                        if (phones != null && phones.moveToFirst()) {
                            try {
                                if (phones.getCount() > 0) {
                                    do {
                                        name = phones.getString(phones.getColumnIndex(Phone.DISPLAY_NAME));
                                        bday = (phones.getString(phones.getColumnIndex(CommonDataKinds.Event.START_DATE)));
                                        bday = ContactDateReader.formatDateText(dateFormat, bday);
                                        if (name.equals(contactName) && bday.equals(birthdayDate)) {
                                            cid = phones.getString(phones.getColumnIndex(ContactsContract.Data._ID));
                                        }
                                    } while (phones.moveToNext());
                                    phones.close();
                                }
                            } finally {
                                phones.close();
                            }
                        }
                        // Selection which row to update (and the value to update)
                        final ArrayList<ContentProviderOperation> ops = new ArrayList<>();
                        int m = month.getValue() + 1;
                        // The "00" pattern pads to two digits, so 3 becomes "03".
                        df = new DecimalFormat("00");
                        String month1 = df.format(month.getValue() + 1);
                        String day1 = df.format(day.getValue());
                        String bDay;
                        if (withYear) {
                            bDay = year.getValue() + "-" + month1 + "-" + day1;
                        } else {
                            // A birthday without a year is written as --03-05 for the fifth of
                            // March.
                            bDay = "--" + month1 + "-" + day1;
                        }
                        // The update is limited to the matched row and to the birthday event type,
                        // so that only that contact row receives the new START_DATE.
                        ops.add(ContentProviderOperation.newUpdate(Data.CONTENT_URI).withSelection(Data._ID + "=?" + " AND " + Data.MIMETYPE + "=?" + " AND " + CommonDataKinds.Event.TYPE + "=?", new String[]{(cid), CommonDataKinds.Event.CONTENT_ITEM_TYPE, String.valueOf(CommonDataKinds.Event.TYPE_BIRTHDAY)}).withValue(CommonDataKinds.Event.START_DATE, bDay).build());
                        // applyBatch can throw; the catch below prints the error and skips the
                        // list update, but the dialog is still dismissed.
                        cr.applyBatch(ContactsContract.AUTHORITY, ops);

                        int newAgeCount = ContactDateReader.computeAgeAndDaysUntil(day, month, year)[0];
                        int newDaysLeft = ContactDateReader.computeAgeAndDaysUntil(day, month, year)[1];
                        String zodiac = ContactDateReader.getZodiacNameForDate(day.getValue(), month.getValue() + 1, context);

                        // Unlike the database branch, the photo keys come straight from the
                        // existing entry key.
                        String PHOTO_MODE_KEY = "photo_mode_" + birthdays.get(selectedIndex).getKey();
                        String PHOTO_URI_KEY = "photo_uri_" + birthdays.get(selectedIndex).getKey();
                        if (GenethliaFragment.photoChanged) {
                            if (GenethliaFragment.photoSource == 1) {
                                // Set photo mode to "Local"
                                prefsEditor.putInt(PHOTO_MODE_KEY, 1);
                                // Save photo URI
                                prefsEditor.putString(PHOTO_URI_KEY, GenethliaFragment.photoUri + "");
                                MainActivity.store.putPref(PHOTO_MODE_KEY,"1");
                                MainActivity.store.putPref(PHOTO_URI_KEY,GenethliaFragment.photoUri + "");
                            } else if (GenethliaFragment.photoSource == 2) {
                                // Set photo mode to "Picasso"
                                prefsEditor.putInt(PHOTO_MODE_KEY, 2);
                                MainActivity.store.putPref(PHOTO_MODE_KEY,"2");
                            } else if (GenethliaFragment.photoSource == 3) {
                                // Set photo mode to "None"
                                prefsEditor.putInt(PHOTO_MODE_KEY, 3);
                                MainActivity.store.putPref(PHOTO_MODE_KEY,"3");
                            }
                            prefsEditor.apply();
                            photoUri = GenethliaFragment.photoUri;
                        }
                        if (withYear) {
                            // Contact entries are shown as dd/MM/yyyy, for example 05/03/1990, as
                            // in the list. Unlike the database branch, the name is not edited.
                            updateBirthday(selectedIndex, photoUri, contactName, day1 + "/" + month1 + "/" + year.getValue() + "", newDaysLeft, zodiac, newAgeCount, photoKey, ContactDateReader.getZodiacDrawableId(zodiac, context));
                        } else {
                            updateBirthday(selectedIndex, photoUri, contactName, day1 + "/" + month1 + "", newDaysLeft, zodiac, -1, photoKey, ContactDateReader.getZodiacDrawableId(zodiac, context));
                        }
                        GenethliaFragment.photoChanged = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Runs for both branches, including after a caught exception or missing permissions.
            dialogInterface.dismiss();
        }

        /**
         * Cancel handler of the edit dialog; nothing is saved.
         */
        private static void dismissDialog(DialogInterface dialogInterface, int which) {
            dialogInterface.dismiss();
        }

        /**
         * Opens the edit dialog for the selected entry. Database entries get a layout with an
         * editable name, while contact entries use the name as the title and pass a null editName,
         * which the contacts branch of saveBirthday never reads.
         */
        private void showEditDialog(View view) {
            // Inflate the dialog view and create an AlertDialog
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            View layout;
            String title;
            EditText editName = null;
            if (birthdays.get(selectedIndex).getKey().startsWith("db")) {
                layout = View.inflate(view.getContext(), R.layout.dialogdmytick_db, null);
                title = context.getString(R.string.edit);
                editName = layout.findViewById(R.id.edit_name);
                editName.setText(birthdays.get(selectedIndex).getName());
            } else {
                layout = View.inflate(view.getContext(), R.layout.dialogdmytick, null);
                title = birthdays.get(selectedIndex).getName();
            }

            final ImageView photo = layout.findViewById(R.id.photo);

            // Loads the current photo of the selected entry using the same preference keys as
            // binding.
            ContactDateReader.loadContactPhoto(prefs, selectedIndex, birthdays, photo);

            RelativeLayout photoPicker = layout.findViewById(R.id.llsearch_photo);
            photoPicker.setOnClickListener(v -> pickPhoto(photo, v));

            // Get references to the NumberPickers for day, month, and year
            NumberPicker day = layout.findViewById(R.id.npicker1);
            NumberPicker month = layout.findViewById(R.id.npicker2);
            NumberPicker year = layout.findViewById(R.id.npicker3);

            // Checkbox for selecting whether to include the year or not
            final CheckBox checkBoxWithOrWithoutYear = layout.findViewById(R.id.checkBox);
            // The checkbox starts from the withYear value that onClick parsed from the shown date.
            if (withYear) {
                // With a birth year, leave the checkbox unchecked and show the year picker
                checkBoxWithOrWithoutYear.setChecked(false);
                year.setVisibility(View.VISIBLE);
            } else {
                // Without a birth year, check the checkbox and hide the year picker
                checkBoxWithOrWithoutYear.setChecked(true);
                year.setVisibility(View.GONE);
            }
            checkBoxWithOrWithoutYear.setOnCheckedChangeListener((buttonView, isChecked) -> onYearToggled(checkBoxWithOrWithoutYear, year, buttonView, isChecked));

            // Setup NumberPickers with current date values
            ContactDateReader.setupDatePickers(today, day, month, year, context, withYear);
            // Listeners are attached after setupDatePickers has filled the pickers, and they keep
            // the day range valid while the user changes month or year.
            month.setOnValueChangedListener((numberPicker, i, i1) -> onMonthChanged(day, month, year, numberPicker, i, i1));
            year.setOnValueChangedListener((numberPicker, i, i1) -> onYearChanged(day, month, year, numberPicker, i, i1));
            final EditText finalEditName = editName;
            // The lambda parameter named dialog shadows the static field and refers to this
            // AlertDialog.
            builder.setTitle(title).setView(layout).setCancelable(true).setPositiveButton((android.R.string.ok), (dialog, which) -> saveBirthday(day, month, year, finalEditName, view, dialog, which)).setNegativeButton((android.R.string.cancel), (dialog, which) -> dismissDialog(dialog, which)).show();
            // This closes the bottom dialog behind the edit dialog; its dismiss listener
            // re-enables the row.
            dialog.dismiss();
        }

        /**
         * This is the OK handler of the delete confirmation. Database records are removed from the
         * database, and contact entries lose their birthday event row. In both cases the entry is
         * removed from the shown list and the badge count is refreshed; a contact entry whose row is
         * not found stays.
         */
        private void deleteBirthday(View view, DialogInterface dialog, int which) {
            if (photoKey.startsWith("db")) {
                // Finds the record whose "db_" plus id equals the selected key, deletes it and
                // stops after the first match.
                List<BirthdayRecord> items = MainActivity.birthdayStore.getAll();
                int id;
                String name;
                String bday;
                for (BirthdayRecord rec : items) {
                    id = rec.getId();
                    name = rec.getName();
                    bday = rec.getDate();
                    if (("db_" + rec.getId()).equals(birthdays.get(selectedIndex).getKey())) {
                        MainActivity.birthdayStore.deleteRecord(new BirthdayRecord(id, name, bday));

                        // Resetting the keys to mode 2 with an empty URI means that any later
                        // entry with the same key loads its own photo.
                        String PHOTO_MODE_KEY = "photo_mode_" + birthdays.get(selectedIndex).getKey();
                        String PHOTO_URI_KEY = "photo_uri_" + birthdays.get(selectedIndex).getKey();
                        // Set photo mode to "Picasso"
                        prefsEditor.putInt(PHOTO_MODE_KEY, 2);
                        // Clear photo URI
                        prefsEditor.putString(PHOTO_URI_KEY, "");
                        MainActivity.store.putPref(PHOTO_MODE_KEY, "2");
                        MainActivity.store.putPref(PHOTO_URI_KEY, "");
                        prefsEditor.apply();

                        // The entry is removed at selectedIndex in the shown list. Under an active
                        // filter, that index refers to the filtered list, so the same entry is also
                        // removed from the full list.
                        allBirthdays.remove(birthdays.remove(selectedIndex));
                        // notifyItemRangeChanged after the removal rebinds the following rows,
                        // whose positions have each moved down by one.
                        notifyItemRemoved(selectedIndex);
                        notifyItemRangeChanged(selectedIndex, getItemCount());

                        /* Check the 'counters' preference and run the background task to update the birthday counters if needed */
                        if (prefs.getBoolean("counters", true)) {
                            final Calendar ce = Calendar.getInstance();
                            final int cd = ce.get(Calendar.DATE);
                            final int cm = ce.get(Calendar.MONTH);
                            final int cy = ce.get(Calendar.YEAR);
                            /* Execute a background task to update the birthday counters */
                            new FeastBadgeHelper.BirthdayCountTask(context).execute(cd, cm, cy);
                        }
                        break;
                    }
                }
            } else {
                try {

                    ContentResolver cr = view.getContext().getContentResolver();
                    String name;
                    String bday;
                    String[] projection = new String[]{Phone.DISPLAY_NAME, Phone._ID, CommonDataKinds.Event.START_DATE,};
                    String EventSelection = CommonDataKinds.Event.MIMETYPE + "= ? AND " + CommonDataKinds.Event.TYPE + "=" + CommonDataKinds.Event.TYPE_BIRTHDAY;

                    String[] EventSelectionArgs = new String[]{CommonDataKinds.Event.CONTENT_ITEM_TYPE};
                    // The two branches below do the same lookup and delete; the only difference is
                    // that this one also clears GenethliaFragment.contactsChanged.
                    if (GenethliaFragment.contactsChanged) {
                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                            Cursor phones = cr.query(ContactsContract.Data.CONTENT_URI, projection, EventSelection, EventSelectionArgs, null);
                            String cid = "";
                            if (phones != null && phones.moveToFirst()) {
                                try {
                                    if (phones.getCount() > 0) {
                                        do {
                                            name = phones.getString(phones.getColumnIndex(Phone.DISPLAY_NAME));
                                            bday = (phones.getString(phones.getColumnIndex(CommonDataKinds.Event.START_DATE)));
                                            bday = ContactDateReader.formatDateText(dateFormat, bday);

                                            // The match rule is the same as in saveBirthday: name
                                            // plus formatted date, with the last match winning. An
                                            // empty cid means no row matched, so nothing is deleted
                                            // and the entry stays in the list.
                                            if (name.equals(contactName) && bday.equals(birthdayDate)) {
                                                cid = phones.getString(phones.getColumnIndex(ContactsContract.Data._ID));
                                            }
                                        } while (phones.moveToNext());
                                        phones.close();
                                    }
                                } finally {
                                    phones.close();
                                }
                            }
                            // The early return skips the final dismiss call; the AlertDialog
                            // button closes its dialog by itself.
                            if (cid.isEmpty()) return;
                            final ArrayList<ContentProviderOperation> ops = new ArrayList<>();
                            // Deletes only the matched row of the birthday event type, leaving the
                            // contact itself and its other data rows in place.
                            ops.add(ContentProviderOperation.newDelete(Data.CONTENT_URI).withSelection(Data._ID + "=?" + " AND " + Data.MIMETYPE + "=?" + " AND " + CommonDataKinds.Event.TYPE + "=?", new String[]{cid, CommonDataKinds.Event.CONTENT_ITEM_TYPE, String.valueOf(CommonDataKinds.Event.TYPE_BIRTHDAY)}).build());
                            cr.applyBatch(ContactsContract.AUTHORITY, ops);
                            allBirthdays.remove(birthdays.remove(selectedIndex));
                            notifyItemRemoved(selectedIndex);
                            notifyItemRangeChanged(selectedIndex, getItemCount());
                            GenethliaFragment.contactsChanged = false;

                            /* Check the 'counters' preference and run the background task to update the birthday counters if needed */
                            if (prefs.getBoolean("counters", true)) {
                                final Calendar ce = Calendar.getInstance();
                                final int cd = ce.get(Calendar.DATE);
                                final int cm = ce.get(Calendar.MONTH);
                                final int cy = ce.get(Calendar.YEAR);
                                /* Execute a background task to update the birthday counters */
                                new FeastBadgeHelper.BirthdayCountTask(context).execute(cd, cm, cy);
                            }
                        }
                    } else {
                        // Same lookup, delete, list update and badge refresh as above, without
                        // touching contactsChanged.
                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {

                            Cursor phones = cr.query(ContactsContract.Data.CONTENT_URI, projection, EventSelection, EventSelectionArgs, null);
                            String cid = "";
                            if (phones != null && phones.moveToFirst()) {
                                try {
                                    if (phones.getCount() > 0) {
                                        do {
                                            name = phones.getString(phones.getColumnIndex(Phone.DISPLAY_NAME));
                                            bday = (phones.getString(phones.getColumnIndex(CommonDataKinds.Event.START_DATE)));
                                            bday = ContactDateReader.formatDateText(dateFormat, bday);
                                            if (name.equals(contactName) && bday.equals(birthdayDate)) {
                                                cid = phones.getString(phones.getColumnIndex(ContactsContract.Data._ID));
                                            }
                                        } while (phones.moveToNext());
                                        phones.close();
                                    }
                                } finally {
                                    phones.close();
                                }
                            }
                            // As in the branch above, no matching row means no delete and no
                            // change to the list.
                            if (cid.isEmpty()) return;
                            final ArrayList<ContentProviderOperation> ops = new ArrayList<>();
                            ops.add(ContentProviderOperation.newDelete(Data.CONTENT_URI).withSelection(Data._ID + "=?" + " AND " + Data.MIMETYPE + "=?" + " AND " + CommonDataKinds.Event.TYPE + "=?", new String[]{cid, CommonDataKinds.Event.CONTENT_ITEM_TYPE, String.valueOf(CommonDataKinds.Event.TYPE_BIRTHDAY)}).build());
                            cr.applyBatch(ContactsContract.AUTHORITY, ops);
                            allBirthdays.remove(birthdays.remove(selectedIndex));
                            notifyItemRemoved(selectedIndex);
                            notifyItemRangeChanged(selectedIndex, getItemCount());

                            /* Check the 'counters' preference and run the background task to update the birthday counters if needed */
                            if (prefs.getBoolean("counters", true)) {
                                final Calendar ce = Calendar.getInstance();
                                final int cd = ce.get(Calendar.DATE);
                                final int cm = ce.get(Calendar.MONTH);
                                final int cy = ce.get(Calendar.YEAR);
                                /* Execute a background task to update the birthday counters */
                                new FeastBadgeHelper.BirthdayCountTask(context).execute(cd, cm, cy);
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
            }
            // Reached after every database delete and after contact deletes that either succeeded
            // or failed with an exception.
            dialog.dismiss();
        }

        /**
         * Closes the bottom dialog first so that only the confirmation is visible; Cancel has no
         * listener and simply closes it.
         */
        private void showDeleteConfirm(View view) {
            // Dismiss the current dialog
            dialog.dismiss();

            // Create an AlertDialog to confirm deletion
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getResources().getString(R.string.delete)).setMessage(context.getResources().getString(R.string.delete_text)).setNegativeButton(context.getResources().getString(R.string.cancel), null).setPositiveButton(context.getResources().getString(android.R.string.ok), (dialog, which) -> deleteBirthday(view, dialog, which)).show();
        }

        /* Handles clicks on the genethlia view items */
        @Override
        public void onClick(View view) {
            // The empty-view holder also receives clicks; this check stops it from opening a
            // dialog.
            if (birthdays.size() > 0) {
                /* Create and show a dialog with the contact details */
                View layout = View.inflate(view.getContext(), R.layout.genethlia_bottom, null);

                // A second tap while the bottom dialog is showing is ignored, so only one
                // selection snapshot is active at a time.
                if (dialog != null && dialog.isShowing()) {
                    return;
                }

                dialog = new Dialog(context, R.style.DialogSlideAnim);
                dialog.setContentView(layout);
                dialog.setCancelable(true);
                Objects.requireNonNull(dialog.getWindow()).setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                dialog.getWindow().setGravity(Gravity.BOTTOM);
                ColorDrawable b = new ColorDrawable(Color.TRANSPARENT);
                // The transparent background is inset by 50 pixels on every side, leaving a gap
                // around the sheet content.
                InsetDrawable inset = new InsetDrawable(b, 50);
                dialog.getWindow().setBackgroundDrawable(inset);

                titleView = dialog.findViewById(R.id.txtname);
                editLayout = dialog.findViewById(R.id.edit);
                deleteLayout = dialog.findViewById(R.id.delete);

                // The row stays disabled until enableItem runs on dismissal.
                itemView.setEnabled(false);

                dialog.setOnDismissListener(this::enableItem);

                titleView.setText(birthdays.get(getAdapterPosition()).getName());
                // cid and birthdayDate are read from the bound views, so they carry the entry key
                // and the date exactly as displayed.
                cid = String.valueOf(cidView.getText());
                birthdayDate = String.valueOf(subtitleView.getText());
                // The position refers to the shown list, which may be filtered, and every later
                // handler indexes birthdays with it.
                selectedIndex = getAdapterPosition();
                photoUri = birthdays.get(selectedIndex).getPhotoUri();
                contactName = birthdays.get(selectedIndex).getName();
                daysLeft = birthdays.get(selectedIndex).getDaysLeft();
                zodiac = birthdays.get(selectedIndex).getLabel();
                ageCount = birthdays.get(selectedIndex).getYears();
                photoKey = birthdays.get(selectedIndex).getKey();
                // parseBirthdayDate decides from the shown date and the pattern whether a year is
                // present; the edit dialog and saveBirthday both follow this flag.
                withYear = ContactDateReader.parseBirthdayDate(birthdayDate, today, dateFormat);

                // Sets up the other contact actions of the bottom dialog for the selected entry.
                ContactDateReader.showContactActions(context, birthdays, dialog, selectedIndex, getAdapterPosition(), getLayoutPosition());

                editLayout.setOnClickListener(this::showEditDialog);
                deleteLayout.setOnClickListener(this::showDeleteConfirm);
                dialog.show();
            }
        }

    }

    public void setItemListener(GenethliaAdapter.ItemListener listener) {
    }

    @Override
    public Filter getFilter() {
        // Each call returns a new Filter, and every filter searches allBirthdays, not the list
        // currently shown.
        return new Filter() {
            // Names and the query both go through GreeklishConverter.toGreek, so a query in
            // Latin letters can match Greek names. The match is a substring test.
            protected Filter.FilterResults performFiltering(CharSequence charSequence) {
                Filter.FilterResults results = new Filter.FilterResults();
                ArrayList<BirthdayEntry> filteredResults = new ArrayList<>();
                // If allBirthdays was never set, the shown list becomes the source of the search.
                if (allBirthdays == null) {
                    allBirthdays = birthdays;
                }
                if (charSequence != null) {
                    if (allBirthdays != null && allBirthdays.size() > 0)
                        for (BirthdayEntry genethliaEntry : allBirthdays) {
                            // Each name and the query are passed through
                            // GreeklishConverter.toGreek before the containment test, so both
                            // sides are compared in the same converted form.
                            if (GreeklishConverter.toGreek(genethliaEntry.getName()).contains(GreeklishConverter.toGreek(charSequence.toString()))) {
                                filteredResults.add(genethliaEntry);
                            }
                        }
                    results.values = filteredResults;
                }
                return results;
            }

            @SuppressLint("NotifyDataSetChanged")
            protected void publishResults(CharSequence charSequence, Filter.FilterResults filterResults) {
                // After this assignment birthdays and allBirthdays are different list objects, so
                // updates and deletions must touch both lists, as the handlers above do.
                birthdays = (ArrayList<BirthdayEntry>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 10 only when the shown list is empty, the type onCreateViewHolder maps to the
        // empty layout; otherwise it returns the default type.
        if (birthdays.size() == 0) {
            /* If the data source is empty, return a special view type to inflate a different layout */
            return 10;
        } else {
            /* Otherwise, return the default view type, as defined by the super class */
            return super.getItemViewType(position);
        }
    }


    public interface ItemListener {
    }

    /**
     * Implemented outside this adapter; pickPhoto calls it with the photo view of the edit dialog
     * and the key of the tapped entry.
     */
    public interface PhotoPickListener {
        void onPhotoPicked(ImageView imageView, String cid);
    }
}
