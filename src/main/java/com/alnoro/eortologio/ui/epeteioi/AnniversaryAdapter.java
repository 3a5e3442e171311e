/*
 * Shows anniversary-style entries in a RecyclerView. Some entries come from device contacts' Event
 * rows of type anniversary, other or custom, and some live in the app's anniversaryStore under
 * keys starting with "db1_". Tapping a card copies that row's fields into static selected* fields
 * and opens a bottom sheet, whose edit and delete callbacks read those fields later: edit saves
 * through anniversaryStore or a ContactsContract batch and then calls updateItem, and delete
 * removes the entry from its source and then from the lists. Two lists are kept: items is what the
 * screen shows, and allItems is the full set that the Greeklish-aware name filter searches, so
 * every change is written to both. Photo choices are stored per key as "photo_mode_" and
 * "photo_uri_" entries, which onBindViewHolder reads when it loads the avatar with Picasso.
 */
package com.alnoro.eortologio.ui.epeteioi;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.net.Uri;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.alnoro.eortologio.ContactDateReader;
import com.alnoro.eortologio.FeastBadgeHelper;
import com.alnoro.eortologio.MainActivity;
import com.alnoro.eortologio.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.calendar.CircleCropTransformation;
import app.calendar.GreeklishConverter;

import v3.BirthdayEntry;
import v3.BirthdayRecord;

/**
 * Binds BirthdayEntry rows to card views, or to a single empty-view row when there are none, and
 * supplies a Filter that swaps the shown list. Most of the work happens in the view holder's click
 * handler, which drives the edit and delete flows and writes results back through updateItem or by
 * removing from the lists directly.
 */
public class AnniversaryAdapter extends RecyclerView.Adapter<AnniversaryAdapter.AnniversaryViewHolder> implements Filterable {
    /**
     * Host callback for the photo area in the edit dialog. It receives the dialog's ImageView to
     * fill and selectedId, which is the key text the card showed in its cid view.
     */
    public PhotoPickListener listener;
    /**
     * The list currently on screen. Because it is static, every adapter instance and holder shares
     * it, and both the constructor and publishResults replace it. All positions used by
     * onBindViewHolder, onClick and the delete paths index into this list, not into allItems.
     */
    private static ArrayList<BirthdayEntry> items;
    /**
     * Set from the parent in onCreateViewHolder before the holder is built, because the holder
     * constructor reads it to fill the subtitle. The edit and delete dialogs, the preference
     * lookups and the badge count task also use it.
     */
    Context context;
    /**
     * Photo URI passed to updateItem when an edit is saved. It starts as the tapped entry's own
     * URI and is replaced by EpeteioiFragment.photoUri only when the fragment reports a changed
     * photo.
     */
    static Uri selectedPhotoUri;

    /**
     * Default shared preferences, loaded only in the card branch of onCreateViewHolder. They hold
     * "dateformat", "mode", "counters" and the per-key photo entries that onBindViewHolder reads.
     */
    SharedPreferences preferences;
    /**
     * This calendar is shared and passed to ContactDateReader.parseBirthdayDate and
     * setupDatePickers. It is created once, when the class is loaded, not per dialog.
     */
    static Calendar calendar = Calendar.getInstance();
    /**
     * Text of the tapped card's cid view, which onBindViewHolder fills with the entry key. It is
     * what the photo listener receives as the key.
     */
    static String selectedId = "";
    /**
     * Date text exactly as the tapped card displayed it. The contacts paths run each Event row's
     * START_DATE through formatDateText and compare the result to this string to find the row.
     */
    static String selectedDate = "";
    /**
     * The single bottom sheet. While it is showing, further card taps return without opening
     * another one. Because it is static, all holders and adapters share it.
     */
    static Dialog dialog;
    /**
     * Index in items of the tapped row, captured when the sheet opens. The edit and delete
     * callbacks use this number later instead of asking the holder again, so they act on whatever
     * entry sits at that index in items when they run.
     */
    static int selectedPosition = 0;
    /**
     * This starts from ContactDateReader.parseBirthdayDate when the dialog opens, and the "no
     * year" checkbox toggles it. It decides whether saved dates carry a year.
     */
    static boolean useYear = true;
    String dateFormat;
    /**
     * Copies of the tapped entry's name, days left, label, years and key. The contacts lookup
     * compares DISPLAY_NAME against selectedName. A selectedKey that begins with "db" sends both
     * the save and the delete to anniversaryStore instead of ContactsContract.
     */
    static String selectedName;
    static int selectedDaysLeft;
    static String selectedZodiac;
    static int selectedYears;
    static String selectedKey;

    /**
     * Name view of the current bottom sheet, looked up again on each tap.
     */
    TextView dialogNameView;
    /**
     * Editor created in the card branch of onCreateViewHolder. The save and delete paths put photo
     * entries into it and then call apply, which commits them to memory at once and writes them to
     * disk in the background.
     */
    SharedPreferences.Editor prefsEditor;

    /**
     * Full, unfiltered list. It starts as the same object as items, and it remains the list the
     * filter searches after publishResults points items at a filtered copy. updateItem and both
     * delete paths also write to it, so a later search still sees edits and removals.
     */
    private ArrayList<BirthdayEntry> allItems;

    /**
     * Both items and allItems refer to the same list object. The static dialog is reset so
     * that a dialog left from an earlier adapter does not block onClick.
     */
    public AnniversaryAdapter(ArrayList<BirthdayEntry> data, PhotoPickListener listener) {
        // Because items is static, this assignment also replaces the list that holders from any
        // earlier adapter read.
        items = data;
        dialog = null;
        allItems = data;
        this.listener=listener;
    }

    @NonNull
    @SuppressLint({"UseCompatLoadingForDrawables", "WrongViewCast", "CommitPrefEdits"})
    @Override
    public AnniversaryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, final int viewType) {
        // The context must be set before the holder constructor runs, because that constructor
        // reads it for the subtitle string.
        context = parent.getContext();
        // Type 10 comes from getItemViewType when items is empty. This branch loads no
        // preferences, so preferences, prefsEditor and dateFormat are set only once a card row has
        // been created.
        if (viewType == 10) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.genethlia_empty_view, parent, false);

            return new AnniversaryViewHolder(view);
        } else {
            // Preferences and the editor are fetched again each time a card view is created. They
            // are instance fields, so the most recent call sets them.
            preferences= PreferenceManager.getDefaultSharedPreferences(context);
            prefsEditor=preferences.edit();
            // dateFormat defaults to "dd/MM/yyyy". It is used by parseBirthdayDate and
            // formatDateText to compare a contact's START_DATE against the card's displayed date.
            dateFormat=preferences.getString("dateformat","dd/MM/yyyy");
            Calendar c = Calendar.getInstance();
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.genethliacard, parent, false);

            context = parent.getContext();

            return new AnniversaryViewHolder(view);
        }
    }


    /**
     * Holds one card's views and handles taps on the whole card. The tap handler uses this
     * holder's views, notably zodiacView, whose displayed category text later decides which Event
     * TYPE the contacts search matches.
     */
    public class AnniversaryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleView;
        TextView dateView;
        TextView daysView;
        TextView zodiacView;
        public ImageView photoView;
        TextView ageView;
        TextView cidView;
        ImageView zodiacPicView;
        TextView daysLeftView;
        TextView subtitleView;
        TextView turnsView;
        RelativeLayout ageLayout;
        LinearLayout editLayout;
        LinearLayout deleteLayout;
        View itemView;
        /**
         * The running background fade for this holder. It is kept so that a rebind can cancel it
         * before the recycled view shows another row.
         */
        ValueAnimator highlightAnimator;

        public AnniversaryViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.textView1);
            dateView = itemView.findViewById(R.id.textView2);
            daysView = itemView.findViewById(R.id.textView3);
            zodiacView = itemView.findViewById(R.id.zodio);
            photoView = itemView.findViewById(R.id.photo);
            ageView = itemView.findViewById(R.id.age);
            cidView = itemView.findViewById(R.id.cid);
            zodiacPicView = itemView.findViewById(R.id.zodiac_pic);
            ageLayout = itemView.findViewById(R.id.agelayout);
            daysLeftView = itemView.findViewById(R.id.daysleft);
            LinearLayout llzodiac = itemView.findViewById(R.id.llzodiac);
            LinearLayout line1 = itemView.findViewById(R.id.line1);
            subtitleView = itemView.findViewById(R.id.subtitle);
            turnsView = itemView.findViewById(R.id.turns);

            // In a layout without the subtitle view, findViewById returns null and setText throws.
            // The catch prints the exception and lets holder creation continue for such layouts.
            try {
                subtitleView.setText(context.getResources().getString(R.string.anniv_date));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Saved so that onClick can disable the card while the sheet is open and the dismiss
            // listener can enable it again.
            this.itemView = itemView;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // When items is empty, the only row is the placeholder, so a tap on it does nothing.
            if (items.size() > 0) {
                View bottomSheetView = View.inflate(v.getContext(), R.layout.genethlia_bottom, null);

                // A second tap while the sheet is showing returns at once. A dialog that exists
                // but is no longer showing is replaced by a new one, built with the freshly
                // inflated view.
                if (dialog != null && dialog.isShowing()) {
                    return;
                } else {
                    // Built on the adapter's context with the slide style. Because it is
                    // cancelable, the back key closes it, and closing runs the dismiss listener.
                    dialog = new Dialog(AnniversaryAdapter.this.context, R.style.DialogSlideAnim);

                    dialog.setContentView(bottomSheetView);
                    dialog.setCancelable(true);

                    // The window spans the full width, takes the content's height and is pinned to
                    // the bottom of the screen.
                    dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    dialog.getWindow().setGravity(Gravity.BOTTOM);
                    // The card stays disabled until the sheet is dismissed, and the listener below
                    // reverses this. That way the card's own clicks cannot start a second open
                    // while the sheet exists.
                    itemView.setEnabled(false);

                    DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            itemView.setEnabled(true);
                        }
                    };

                    dialog.setOnDismissListener(dismissListener);

                    ColorDrawable back = new ColorDrawable(Color.TRANSPARENT);
                    // A transparent background inset by 50 pixels on each side, so the sheet's
                    // content sits away from the screen edges.
                    InsetDrawable inset = new InsetDrawable(back, 50);
                    dialog.getWindow().setBackgroundDrawable(inset);
                }

                // These views come from the sheet built above and are looked up again on every
                // open, so the listeners set below belong to that sheet.
                dialogNameView = dialog.findViewById(R.id.txtname);
                editLayout = dialog.findViewById(R.id.edit);
                deleteLayout = dialog.findViewById(R.id.delete);
                dialogNameView.setText(items.get(getAdapterPosition()).getName());

                // The contact lookup later identifies a row by the card's displayed name and date
                // text, not by key.
                selectedId = String.valueOf(cidView.getText());
                selectedDate = String.valueOf(dateView.getText());
                // The position is taken at tap time, and each field below is copied from the entry
                // at that index, so the dialog callbacks do not depend on the holder being bound
                // to the same row later.
                selectedPosition = getAdapterPosition();
                selectedPhotoUri = items.get(selectedPosition).getPhotoUri();
                selectedName = items.get(selectedPosition).getName();
                selectedDaysLeft = items.get(selectedPosition).getDaysLeft();
                selectedZodiac = items.get(selectedPosition).getLabel();
                selectedYears = items.get(selectedPosition).getYears();
                selectedKey = items.get(selectedPosition).getKey();
                // selectedDate is the displayed date string. Whether it includes a year decides
                // the initial state of the year picker.
                useYear = ContactDateReader.parseBirthdayDate(selectedDate, calendar, dateFormat);

                // ContactDateReader.showContactActions receives the shown list, the sheet, and
                // three positions: the stored selectedPosition, the adapter position and the
                // layout position.
                ContactDateReader.showContactActions(context, items, dialog, selectedPosition, getAdapterPosition(), getLayoutPosition());

                // A one-element array lets the spinner listener write the chosen position and the
                // OK handler read it. A lambda can capture only effectively final locals, so a
                // plain int could not be updated this way.
                int[] selectedItem = {0};


                // Each click builds a fresh AlertDialog. The bottom sheet is dismissed right after
                // the edit dialog is shown.
                editLayout.setOnClickListener(view -> {
                    AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                    String title = "";
                    @SuppressLint("ResourceType") View dialogView = null;
                    // A key starting with "db" selects the app-store layout, which has an editable
                    // name field filled with the current name. Contact entries get a layout
                    // without that field, so editName stays null and their name appears only as
                    // the dialog title.
                    boolean isDb = items.get(selectedPosition).getKey().startsWith("db");
                    BirthdayRecord record = null;
                    EditText editName = null;
                    if (isDb) {
                        dialogView = View.inflate(view.getContext(), R.layout.dialogdmytick_db, null);
                        title = AnniversaryAdapter.this.context.getString(R.string.edit);
                        editName = dialogView.findViewById(R.id.edit_name);
                        editName.setText(items.get(selectedPosition).getName());
                    } else {
                        dialogView = View.inflate(view.getContext(), R.layout.dialogdmytick, null);
                        title = items.get(selectedPosition).getName();
                    }

                    LinearLayout category = dialogView.findViewById(R.id.category);
                    category.setVisibility(View.VISIBLE);
                    Spinner spinner = dialogView.findViewById(R.id.spinner);
                    EditText edittext = dialogView.findViewById(R.id.edittext);
                    // spinner positions: 0 anniversary, 1 other, 2 custom
                    List<String> catList = new ArrayList<String>();
                    catList.add(AnniversaryAdapter.this.context.getResources().getString(R.string.anniversary));
                    catList.add(AnniversaryAdapter.this.context.getResources().getString(R.string.other));
                    catList.add(AnniversaryAdapter.this.context.getResources().getString(R.string.custom));

                    // The listener records the position for the OK handler. Choosing Custom shows
                    // the label field and clears the text drawn in the closed spinner; any other
                    // choice hides the field.
                    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> parent, View v,
                                                   int position, long id) {
                            TextView selectedText = (TextView) v;

                            selectedItem[0] = position;
                            if (position == 2) {
                                edittext.setVisibility(View.VISIBLE);
                                selectedText.setText(null);

                            } else {
                                edittext.setVisibility(View.GONE);

                            }

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }

                    });

                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(AnniversaryAdapter.this.context, R.layout.simple_spinner_item, catList);
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    // The adapter is set before the selection below, so setSelection has three
                    // items to choose from.
                    spinner.setAdapter(dataAdapter);
                    String category1 = null;
                    // For store entries the category comes from the stored record, found by the
                    // key minus its four-character prefix, so "db1_42" looks up "42". Other
                    // entries use the category saved on the BirthdayEntry.
                    if (items.get(selectedPosition).getKey().startsWith("db1_")) {
                        record = MainActivity.anniversaryStore.getById(items.get(selectedPosition).getKey().substring(4));
                        category1 = record.getCategory();
                    } else {
                        category1 = items.get(selectedPosition).getCategory();
                    }

                    // A missing or empty category is treated as "1", which shows as anniversary.
                    if (category1 == null || category1.equals("")) {
                        category1 = "1";
                    }

                    // Category codes use the Event TYPE numbers (0 custom, 1 anniversary, 2
                    // other), but spinner positions use a different order. So "0" selects position
                    // 2 with its label pre-filled, "2" selects position 1, and "1" or any other
                    // value selects position 0. The OK handler reverses this mapping, so position
                    // 1 saves as "2" again.
                    switch (category1) {
                        case "0":
                            // For a store entry the label comes from the record read above, under
                            // the same "db1_" test; otherwise it comes from the entry itself.
                            if (items.get(selectedPosition).getKey().startsWith("db1_")) {
                                assert record != null;
                                edittext.setText(record.getLabel());
                            } else {
                                edittext.setText(items.get(selectedPosition).getLabel());
                            }

                            spinner.setSelection(2);
                            break;
                        case "1":
                        default:
                            spinner.setSelection(0);
                            break;
                        case "2":
                            spinner.setSelection(1);
                            break;

                    }


                    ImageView photo1 = dialogView.findViewById(R.id.photo);

                    // ContactDateReader.loadContactPhoto fills the dialog's photo view, using the
                    // preferences, the selected position and the list.
                    ContactDateReader.loadContactPhoto(preferences, selectedPosition, items, photo1);


                    RelativeLayout searchPhoto = dialogView.findViewById(R.id.llsearch_photo);

                    // Tapping the search area asks the host to pick a photo for this key. A
                    // ClassCastException from the host is printed and ignored.
                    searchPhoto.setOnClickListener(view12 -> {
                        try {
                            listener.onPhotoPicked(photo1, selectedId);
                        } catch (ClassCastException e) {
                            e.printStackTrace();
                        }
                    });

                    // day, zero-based month and year pickers
                    NumberPicker dayPicker = dialogView.findViewById(R.id.npicker1);
                    NumberPicker monthPicker = dialogView.findViewById(R.id.npicker2);
                    NumberPicker yearPicker = dialogView.findViewById(R.id.npicker3);
                    CheckBox checkBox = dialogView.findViewById(R.id.checkBox);
                    // A checked box means "no year". It starts checked, with the year picker
                    // hidden, when the tapped date carried no year.
                    if (useYear) {
                        checkBox.setChecked(false);
                        yearPicker.setVisibility(View.VISIBLE);
                    } else {
                        checkBox.setChecked(true);
                        yearPicker.setVisibility(View.GONE);
                    }

                    // The listener also writes the static useYear, which the month listener and
                    // the OK handler read later. Toggling the box therefore changes both how the
                    // day range is computed and whether the saved date carries a year.
                    checkBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                        if (checkBox.isChecked()) {
                            yearPicker.setVisibility(View.GONE);
                            useYear = false;
                        } else {
                            yearPicker.setVisibility(View.VISIBLE);
                            useYear = true;
                        }
                    });
                    // The pickers start from the shared calendar, which parseBirthdayDate filled
                    // from the tapped date when the sheet opened.
                    ContactDateReader.setupDatePickers(calendar, dayPicker, monthPicker, yearPicker, context, useYear);
                    // A month change recomputes the valid days using the current useYear. A year
                    // change calls the year-specific variant, which takes the three pickers and no
                    // useYear argument.
                    monthPicker.setOnValueChangedListener(((picker, oldVal, newVal) -> ContactDateReader.updateDayPickerRange(dayPicker, monthPicker, yearPicker, useYear)));
                    yearPicker.setOnValueChangedListener((picker, oldVal, newVal) -> ContactDateReader.updateDayPickerRangeForYear(dayPicker, monthPicker, yearPicker));

                    // editName is assigned in two branches, so it is not effectively final; these
                    // copies let the OK lambda use the views.
                    EditText finalEditName = editName;
                    EditText finalEdittext = edittext;
                    Spinner finalSpinner = spinner;
                    // OK saves the edit. The static selectedKey decides which branch runs, while
                    // the layout choice above used the key of the entry at selectedPosition; both
                    // values were taken from the same tap.
                    builder.setTitle(title).setView(dialogView).setCancelable(true).setPositiveButton(android.R.string.ok,
                            (dialog12, which) -> {
                                // The db branch saves through anniversaryStore. The contacts branch
                                // below rewrites the Event row through ContactsContract.
                                if (selectedKey.startsWith("db")) {
                                    // Finds the store id for the tapped key. Each pass sets cid1
                                    // to the current record's id, and the loop stops on the record
                                    // whose "db1_" key matches. With no match, cid1 ends as the
                                    // last record's id, or 0 when the store is empty.
                                    int cid1 = 0;
                                    // Month in the range 1 to 12, derived from the zero-based
                                    // picker and used for both saving and display; a picker value
                                    // of 2 gives 3, March.
                                    int i = monthPicker.getValue() + 1;
                                    for (BirthdayRecord r1 : MainActivity.anniversaryStore.getAll()) {
                                        cid1 = r1.getId();
                                        if (("db1_" + r1.id).equals(items.get(selectedPosition).getKey())) {
                                            cid1 = r1.id;
                                            break;
                                        }
                                    }

                                    // computeAgeAndDaysUntil returns [years, daysLeft] for the
                                    // picked date. It is called twice, once for each element.
                                    int years2 = ContactDateReader.computeAgeAndDaysUntil(dayPicker, monthPicker, yearPicker)[0];
                                    int daysleft = ContactDateReader.computeAgeAndDaysUntil(dayPicker, monthPicker, yearPicker)[1];


                                    // photoAction from the fragment picks the stored photo mode.
                                    // onBindViewHolder treats 1 as "load the stored URI", 2 as
                                    // "load the entry's own URI" and 3 as "placeholder only"; only
                                    // mode 1 also stores a URI. The same keys are written both to
                                    // SharedPreferences and to MainActivity.store.
                                    int photopos = EpeteioiFragment.photoAction;
                                    String pref = "photo_mode_db1_" + cid1;
                                    String pref2 = "photo_uri_db1_" + cid1;

                                    // Nothing is written unless the fragment flagged a photo
                                    // change, so an edit that leaves the photo alone keeps the
                                    // existing mode and URI.
                                    if (EpeteioiFragment.photoChanged) {
                                        if (photopos == 1) {
                                            prefsEditor.putInt(pref, 1);
                                            prefsEditor.putString(pref2, "" + EpeteioiFragment.photoUri);
                                            MainActivity.store.putPref(pref, "1");
                                            MainActivity.store.putPref(pref2, "" + EpeteioiFragment.photoUri);

                                        } else if (photopos == 2) {
                                            prefsEditor.putInt(pref, 2);
                                            MainActivity.store.putPref(pref, "2");
                                        } else if (photopos == 3) {
                                            prefsEditor.putInt(pref, 3);
                                            MainActivity.store.putPref(pref, "3");
                                        }
                                        prefsEditor.apply();

                                        // The new URI is passed to updateItem below as the entry's
                                        // photo.
                                        selectedPhotoUri = EpeteioiFragment.photoUri;
                                    }


                                    // Converts the spinner position back to a category code, the
                                    // inverse of the selection mapping above: position 0
                                    // (anniversary) gives "1", 1 (other) gives "2", and 2 (custom)
                                    // gives "0".
                                    String category2 = "";
                                    if (selectedItem[0] == 0) {
                                        category2 = "1";
                                    } else if (selectedItem[0] == 1) {
                                        category2 = "2";
                                    } else if (selectedItem[0] == 2) {
                                        category2 = "0";
                                    }
                                    // The stored date is year-month-day with no zero padding: 7
                                    // March 2010 becomes "2010-3-7", or "0000-3-7" when the year
                                    // is turned off. The name comes from the store layout's name
                                    // field.
                                    if (useYear) {
                                        MainActivity.anniversaryStore.save(new BirthdayRecord(cid1, finalEditName.getText().toString(),
                                                yearPicker.getValue() + "-" + i + "-" + dayPicker.getValue(), category2, finalEdittext.getText().toString()));
                                    } else {
                                        MainActivity.anniversaryStore.save(new BirthdayRecord(cid1, finalEditName.getText().toString(), "0000-" + i + "-" + dayPicker.getValue(), category2, finalEdittext.getText().toString()));
                                    }


                                    // The display text is a zero-padded day/month: day 7, month 3
                                    // and year 2010 give "07/03/2010", or "07/03" without a year.
                                    // This pattern is fixed and does not follow the "dateformat"
                                    // preference.
                                    String month = String.valueOf(i);
                                    String day = String.valueOf(dayPicker.getValue());
                                    if (i < 10) {
                                        month = "0" + i;
                                    }
                                    if (dayPicker.getValue() < 10) {
                                        day = "0" + dayPicker.getValue();
                                    }

                                    // With no year, years is passed as -1, which onBindViewHolder
                                    // shows with the year-more text and an age of 1. The key is
                                    // rebuilt from cid1, and updateItem replaces icon 0 with the
                                    // category's own icon.
                                    if (useYear) {
                                        AnniversaryAdapter.this.updateItem(selectedPosition, selectedPhotoUri, finalEditName.getText().toString(), day + "/" + month + "/" + yearPicker.getValue(), daysleft, "",
                                                years2, "db1_" + cid1, 0, category2, finalEdittext.getText().toString());
                                    } else {
                                        AnniversaryAdapter.this.updateItem(selectedPosition, selectedPhotoUri, finalEditName.getText().toString(), day + "/" + month, daysleft, "",
                                                -1, "db1_" + cid1, 0, category2, finalEdittext.getText().toString());
                                    }
                                    // Clearing the flag keeps the next edit from applying this
                                    // photo choice again.
                                    EpeteioiFragment.photoChanged = false;

                                } else {
                                    // For contact entries: find the Event row for this card,
                                    // rewrite its date and, where chosen, its type and label, then
                                    // update the list. Nothing is done unless both READ_CONTACTS
                                    // and WRITE_CONTACTS are granted. Any exception is printed,
                                    // and the edit dialog is still dismissed.
                                    try {
                                        ContentResolver cr = view.getContext().getContentResolver();
                                        // LABEL is in the projection, but only DISPLAY_NAME,
                                        // START_DATE, TYPE and _ID are read from the cursor.
                                        String[] projection3 = new String[]{
                                                ContactsContract.Data.DISPLAY_NAME,
                                                ContactsContract.CommonDataKinds.Event._ID,
                                                ContactsContract.CommonDataKinds.Event.START_DATE,
                                                ContactsContract.CommonDataKinds.Event.TYPE,
                                                ContactsContract.CommonDataKinds.Event.LABEL,
                                        };
                                        // Only the MIME type is passed as a bound argument; the
                                        // three TYPE numbers are concatenated into the selection
                                        // text.
                                        String[] bd = {ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE};
                                        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {

                                            // The selection takes Event rows of type anniversary,
                                            // other or custom.
                                            Cursor cur3 = cr.query(
                                                    ContactsContract.Data.CONTENT_URI,
                                                    projection3,
                                                    ContactsContract.CommonDataKinds.Event.MIMETYPE + "= ?" + " AND (" + ContactsContract.CommonDataKinds.Event.TYPE + "=" + ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY + " OR " + ContactsContract.CommonDataKinds.Event.TYPE + "=" + ContactsContract.CommonDataKinds.Event.TYPE_OTHER + " OR " + ContactsContract.CommonDataKinds.Event.TYPE + "=" + ContactsContract.CommonDataKinds.Event.TYPE_CUSTOM + ")",
                                                    bd,
                                                    null);


                                            // id stays empty unless a row matches. type holds the
                                            // TYPE of the last row read, which is the matched row
                                            // when the loop breaks on a match.
                                            String id = "";
                                            String type = "0";

                                            if (cur3 != null && cur3.moveToFirst()) {
                                                try {
                                                    if (cur3.getCount() > 0) {
                                                        // Walks the cursor until the first row whose TYPE,
                                                        // name and formatted date all equal the card's;
                                                        // running off the end clears id. To compare, the
                                                        // card's category text becomes the TYPE number 1 for
                                                        // anniversary, 2 for other, or 0 for anything else.
                                                        // A START_DATE that formatDateText cannot handle
                                                        // becomes an empty string.
                                                        while (true) {
                                                            String name = cur3.getString(cur3.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
                                                            String date = cur3.getString(cur3.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE));
                                                            type = cur3.getString(cur3.getColumnIndex(ContactsContract.CommonDataKinds.Event.TYPE));
                                                            try {
                                                                date = ContactDateReader.formatDateText(dateFormat, date);
                                                            } catch (Exception e) {
                                                                date = "";
                                                            }
                                                            String cat = "2";
                                                            if (zodiacView.getText().equals(context.getString(R.string.anniversary))) {
                                                                cat = "1";
                                                            } else if (zodiacView.getText().equals(context.getString(R.string.other))) {
                                                                cat = "2";
                                                            } else {
                                                                cat = "0";
                                                            }
                                                            if (cat.equals(type)) {
                                                                // If two Event rows share the same type, name and
                                                                // formatted date, the row the cursor returns first
                                                                // is the one edited.
                                                                if (name.equals(selectedName) && date.equals(selectedDate)) {
                                                                    id = cur3.getString(cur3.getColumnIndex(ContactsContract.Data._ID));

                                                                    break;
                                                                }
                                                            }
                                                            if (!cur3.moveToNext()) {
                                                                id = "";
                                                                break;
                                                            }
                                                        }

                                                        cur3.close();
                                                    }
                                                } finally {
                                                    cur3.close();
                                                }

                                            } else if (cur3 != null) {
                                                cur3.close();
                                            }


                                            ArrayList<ContentProviderOperation> ops;

                                            ops = new ArrayList<>();
                                            int i = monthPicker.getValue() + 1;
                                            // formatPickedDate builds the START_DATE text written
                                            // below from the pickers and useYear.
                                            String date = ContactDateReader.formatPickedDate(dayPicker, monthPicker, yearPicker, useYear);
                                            // Converts the spinner position to an Event TYPE
                                            // number, with the same mapping used for store
                                            // categories: 0 gives "1" (TYPE_ANNIVERSARY), 1 gives
                                            // "2" (TYPE_OTHER), and 2 gives "0" (TYPE_CUSTOM).
                                            String type1 = "";
                                            if (finalSpinner.getSelectedItemPosition() == 0) {
                                                type1 = "1";
                                            } else if (finalSpinner.getSelectedItemPosition() == 1) {
                                                type1 = "2";
                                            } else if (finalSpinner.getSelectedItemPosition() == 2) {
                                                type1 = "0";
                                            }

                                            // When the type is unchanged, only START_DATE changes,
                                            // plus LABEL for custom rows. Every selection pins the
                                            // row by _ID, MIME type and its current TYPE, so a row
                                            // whose type no longer matches is not updated.
                                            if (type.equals(type1)) {
                                                switch (type) {

                                                    case "0":
                                                        ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                                                                .withSelection(ContactsContract.CommonDataKinds.Event._ID + "=? AND " +
                                                                                ContactsContract.CommonDataKinds.Event.MIMETYPE + "=? AND " +
                                                                                ContactsContract.CommonDataKinds.Event.TYPE + "=?",
                                                                        new String[]{id,
                                                                                ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE,
                                                                                String.valueOf(ContactsContract.CommonDataKinds.Event.TYPE_CUSTOM)
                                                                        })
                                                                .withValue(ContactsContract.CommonDataKinds.Event.START_DATE, date)

                                                                .withValue(ContactsContract.CommonDataKinds.Event.LABEL, edittext.getText().toString())
                                                                .build());
                                                        break;
                                                    case "1":
                                                        ops.add(
                                                                ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                                                                        .withSelection(ContactsContract.CommonDataKinds.Event._ID + "=? AND " +
                                                                                        ContactsContract.CommonDataKinds.Event.MIMETYPE + "=? AND " +
                                                                                        ContactsContract.CommonDataKinds.Event.TYPE + "=?",
                                                                                new String[]{id,
                                                                                        ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE,
                                                                                        String.valueOf(ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY)
                                                                                })
                                                                        .withValue(ContactsContract.CommonDataKinds.Event.START_DATE, date)
                                                                        .build());
                                                        break;
                                                    case "2":
                                                        ops.add(
                                                                ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                                                                        .withSelection(ContactsContract.CommonDataKinds.Event._ID + "=? AND " +
                                                                                        ContactsContract.CommonDataKinds.Event.MIMETYPE + "=? AND " +
                                                                                        ContactsContract.CommonDataKinds.Event.TYPE + "=?",
                                                                                new String[]{id,
                                                                                        ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE,
                                                                                        String.valueOf(ContactsContract.CommonDataKinds.Event.TYPE_OTHER)
                                                                                })
                                                                        .withValue(ContactsContract.CommonDataKinds.Event.START_DATE, date)
                                                                        .build());
                                                        break;

                                                }

                                                // Batch failures are only printed; the list update
                                                // below still runs with the picked values.
                                                try {
                                                    cr.applyBatch(ContactsContract.AUTHORITY, ops);
                                                } catch (OperationApplicationException e2) {
                                                    e2.printStackTrace();
                                                } catch (RemoteException e2) {
                                                    e2.printStackTrace();
                                                }

                                            } else {
                                                // When the type changes, the selection uses the old
                                                // TYPE and the values set the new one. A change to
                                                // custom also writes LABEL: an anniversary row (type
                                                // "1") switched to Custom (type1 "0") becomes
                                                // TYPE_CUSTOM, with the label text and the new date.
                                                switch (type1) {

                                                    case "0":
                                                        if (type.equals("1")) {
                                                            ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                                                                    .withSelection(ContactsContract.CommonDataKinds.Event._ID + "=? AND " +
                                                                                    ContactsContract.CommonDataKinds.Event.MIMETYPE + "=? AND " +
                                                                                    ContactsContract.CommonDataKinds.Event.TYPE + "=?",
                                                                            new String[]{id,
                                                                                    ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE,
                                                                                    String.valueOf(ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY)
                                                                            })
                                                                    .withValue(ContactsContract.CommonDataKinds.Event.TYPE, ContactsContract.CommonDataKinds.Event.TYPE_CUSTOM)
                                                                    .withValue(ContactsContract.CommonDataKinds.Event.LABEL, edittext.getText().toString())

                                                                    .withValue(ContactsContract.CommonDataKinds.Event.START_DATE, date)
                                                                    .build());
                                                        } else if (type.equals("2")) {
                                                            ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                                                                    .withSelection(ContactsContract.CommonDataKinds.Event._ID + "=? AND " +
                                                                                    ContactsContract.CommonDataKinds.Event.MIMETYPE + "=? AND " +
                                                                                    ContactsContract.CommonDataKinds.Event.TYPE + "=?",
                                                                            new String[]{id,
                                                                                    ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE,
                                                                                    String.valueOf(ContactsContract.CommonDataKinds.Event.TYPE_OTHER)
                                                                            })
                                                                    .withValue(ContactsContract.CommonDataKinds.Event.TYPE, ContactsContract.CommonDataKinds.Event.TYPE_CUSTOM)
                                                                    .withValue(ContactsContract.CommonDataKinds.Event.LABEL, edittext.getText().toString())

                                                                    .withValue(ContactsContract.CommonDataKinds.Event.START_DATE, date)
                                                                    .build());
                                                        }
                                                        break;
                                                    case "1":
                                                        if (type.equals("0")) {
                                                            ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                                                                    .withSelection(ContactsContract.CommonDataKinds.Event._ID + "=? AND " +
                                                                                    ContactsContract.CommonDataKinds.Event.MIMETYPE + "=? AND " +
                                                                                    ContactsContract.CommonDataKinds.Event.TYPE + "=?",
                                                                            new String[]{id,
                                                                                    ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE,
                                                                                    String.valueOf(ContactsContract.CommonDataKinds.Event.TYPE_CUSTOM),
                                                                            })
                                                                    .withValue(ContactsContract.CommonDataKinds.Event.TYPE, ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY)
                                                                    .withValue(ContactsContract.CommonDataKinds.Event.START_DATE, date)
                                                                    .build());
                                                        } else if (type.equals("2")) {
                                                            ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                                                                    .withSelection(ContactsContract.CommonDataKinds.Event._ID + "=? AND " +
                                                                                    ContactsContract.CommonDataKinds.Event.MIMETYPE + "=? AND " +
                                                                                    ContactsContract.CommonDataKinds.Event.TYPE + "=?",
                                                                            new String[]{id,
                                                                                    ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE,
                                                                                    String.valueOf(ContactsContract.CommonDataKinds.Event.TYPE_OTHER)
                                                                            })
                                                                    .withValue(ContactsContract.CommonDataKinds.Event.TYPE, ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY)
                                                                    .withValue(ContactsContract.CommonDataKinds.Event.START_DATE, date)
                                                                    .build());
                                                        }
                                                        break;
                                                    case "2":
                                                        if (type.equals("0")) {
                                                            ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                                                                    .withSelection(ContactsContract.CommonDataKinds.Event._ID + "=? AND " +
                                                                                    ContactsContract.CommonDataKinds.Event.MIMETYPE + "=? AND " +
                                                                                    ContactsContract.CommonDataKinds.Event.TYPE + "=?",
                                                                            new String[]{id,
                                                                                    ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE,
                                                                                    String.valueOf(ContactsContract.CommonDataKinds.Event.TYPE_CUSTOM)
                                                                            })
                                                                    .withValue(ContactsContract.CommonDataKinds.Event.TYPE, ContactsContract.CommonDataKinds.Event.TYPE_OTHER)
                                                                    .withValue(ContactsContract.CommonDataKinds.Event.START_DATE, date)
                                                                    .build());
                                                        } else if (type.equals("1")) {
                                                            ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                                                                    .withSelection(ContactsContract.CommonDataKinds.Event._ID + "=? AND " +
                                                                                    ContactsContract.CommonDataKinds.Event.MIMETYPE + "=? AND " +
                                                                                    ContactsContract.CommonDataKinds.Event.TYPE + "=?",
                                                                            new String[]{id,
                                                                                    ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE,
                                                                                    String.valueOf(ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY)
                                                                            })
                                                                    .withValue(ContactsContract.CommonDataKinds.Event.TYPE, ContactsContract.CommonDataKinds.Event.TYPE_OTHER)
                                                                    .withValue(ContactsContract.CommonDataKinds.Event.START_DATE, date)
                                                                    .build());
                                                        }
                                                        break;

                                                }

                                                try {
                                                    cr.applyBatch(ContactsContract.AUTHORITY, ops);
                                                } catch (OperationApplicationException e2) {
                                                    e2.printStackTrace();
                                                } catch (RemoteException e2) {
                                                    e2.printStackTrace();
                                                }
                                            }
                                            // Years and days left are computed from the picked
                                            // date after the contact write, for the entry passed
                                            // to updateItem.
                                            int years2 = ContactDateReader.computeAgeAndDaysUntil(dayPicker, monthPicker, yearPicker)[0];
                                            int daysleft = ContactDateReader.computeAgeAndDaysUntil(dayPicker, monthPicker, yearPicker)[1];

                                            int photopos = EpeteioiFragment.photoAction;
                                            // For contacts, the photo entries are keyed by the
                                            // entry's own key, whereas the store branch builds
                                            // them from cid1.
                                            String pref = "photo_mode_" + items.get(selectedPosition).getKey();
                                            String pref2 = "photo_uri_" + items.get(selectedPosition).getKey();

                                            if (EpeteioiFragment.photoChanged) {
                                                if (photopos == 1) {
                                                    prefsEditor.putInt(pref, 1);
                                                    prefsEditor.putString(pref2, "" + EpeteioiFragment.photoUri);
                                                    MainActivity.store.putPref(pref, "1");
                                                    MainActivity.store.putPref(pref2, "" + EpeteioiFragment.photoUri);

                                                } else if (photopos == 2) {
                                                    prefsEditor.putInt(pref, 2);
                                                    MainActivity.store.putPref(pref, "2");
                                                } else if (photopos == 3) {
                                                    prefsEditor.putInt(pref, 3);
                                                    MainActivity.store.putPref(pref, "3");
                                                }
                                                prefsEditor.apply();

                                                selectedPhotoUri = EpeteioiFragment.photoUri;
                                            }


                                            // Uses the same zero padding as the store branch: day
                                            // 9 and month 11 give "09/11".
                                            String day = String.valueOf(dayPicker.getValue());
                                            String month1 = String.valueOf(i);
                                            if (dayPicker.getValue() < 10) {
                                                day = "0" + dayPicker.getValue();
                                            }
                                            if (i < 10) {
                                                month1 = "0" + i;
                                            }

                                            // The custom label is shown only for the custom type
                                            // with non-empty text. newLabelText receives the raw
                                            // field text either way.
                                            String label = "";
                                            if (type1.equals("0") && !finalEdittext.getText().toString().equals("")) {
                                                label = finalEdittext.getText().toString();
                                            }
                                            // Contact entries keep their name and key; only the
                                            // date, counters, label, category and photo change.
                                            if (useYear) {
                                                AnniversaryAdapter.this.updateItem(selectedPosition, selectedPhotoUri, selectedName, day + "/" + month1 + "/" + yearPicker.getValue(), daysleft, label,
                                                        years2, selectedKey, 0, type1, finalEdittext.getText().toString());
                                            } else {
                                                AnniversaryAdapter.this.updateItem(selectedPosition, selectedPhotoUri, selectedName, day + "/" + month1, daysleft, label,
                                                        -1, selectedKey, 0, type1, finalEdittext.getText().toString());
                                            }

                                            EpeteioiFragment.photoChanged = false;

                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }


                                }

                                // Closes the edit dialog once the save path has run, including
                                // after a caught exception.
                                dialog12.dismiss();
                            }).setNegativeButton(android.R.string.cancel,
                                    (dialog1, which) -> dialog1.dismiss()).show();
                    // The sheet closes right after the edit dialog appears, and its dismiss
                    // listener enables the card again.
                    dialog.dismiss();
                });


                // Delete asks for confirmation first. On OK it removes the entry from its source
                // and, when the entry is found, from both lists.
                deleteLayout.setOnClickListener(view -> {
                    AlertDialog.Builder dialog1 = new AlertDialog.Builder(context);
                    dialog1.setTitle(context.getResources().getString(R.string.delete));
                    dialog1.setMessage(context.getResources().getString(R.string.delete_text));
                    dialog1.setNegativeButton(context.getResources().getString(R.string.cancel), null);
                    dialog1.setPositiveButton(context.getResources().getString(android.R.string.ok), (dialog12, which) -> {
                        // Db entries are deleted from anniversaryStore, and their photo preferences
                        // reset to mode 2 with an empty URI. Contact entries are deleted by
                        // matching their Event row.
                        boolean isDb = selectedKey.startsWith("db");
                        if (isDb) {
                            String key = null;
                            // Finds the store record by rebuilding each record's "db1_" key and
                            // comparing it with the tapped entry's key. Only the first match is
                            // deleted and the loop stops there; with no match nothing changes.
                            for (BirthdayRecord r : MainActivity.anniversaryStore.getAll()) {
                                int cid1 = r.getId();
                                String name = r.getName();
                                String date = r.getDate();
                                key = "db1_" + cid1;
                                if (key.equals(items.get(selectedPosition).getKey())) {

                                    // delete receives a new BirthdayRecord built from the found
                                    // record's id, name and date.
                                    MainActivity.anniversaryStore.delete(new BirthdayRecord(cid1, name, date));
                                    String pref = "photo_mode_" + items.get(selectedPosition).getKey();
                                    String pref2 = "photo_uri_" + items.get(selectedPosition).getKey();
                                    // Resets the stored photo choice for this key to mode 2, which
                                    // onBindViewHolder reads as the entry's own photo, with an
                                    // empty URI.
                                    prefsEditor.putInt(pref, 2);
                                    prefsEditor.putString(pref2, "");
                                    MainActivity.store.putPref(pref, "2");
                                    MainActivity.store.putPref(pref2, "");
                                    prefsEditor.apply();

                                    // Removal uses selectedPosition from when the dialog opened,
                                    // and the same entry leaves the full list the filter searches.
                                    // The range notify rebinds the shifted rows that follow it.
                                    allItems.remove(items.remove(selectedPosition));
                                    notifyItemRemoved(selectedPosition);
                                    notifyItemRangeChanged(selectedPosition, getItemCount());

                                    // With "counters" on (the default is true), the badge count
                                    // task reruns with today's day of month, zero-based month and
                                    // year; 5 March is passed as 5 and 2 for day and month.
                                    if (preferences.getBoolean("counters", true)) {

                                        Calendar g = Calendar.getInstance();
                                        int gday = g.get(Calendar.DAY_OF_MONTH);
                                        int gmonth = g.get(Calendar.MONTH);
                                        int gyear = g.get(Calendar.YEAR);

                                        new FeastBadgeHelper.AnniversaryCountTask(context).execute(gday, gmonth, gyear);

                                    }
                                    break;


                                }
                            }
                        } else {
                            // Any exception in this branch, including a refused contacts query, is
                            // swallowed by the final empty catch, and the entry stays in the list.
                            try {
                                ContentResolver cr = view.getContext().getContentResolver();
                                String[] projection3 = new String[]{
                                        ContactsContract.Data.DISPLAY_NAME,
                                        ContactsContract.CommonDataKinds.Event._ID,
                                        ContactsContract.CommonDataKinds.Event.START_DATE,
                                        ContactsContract.CommonDataKinds.Event.TYPE,
                                        ContactsContract.CommonDataKinds.Event.LABEL,
                                };

                                String[] bd = {ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE};

                                Cursor cur3 = cr.query(
                                        ContactsContract.Data.CONTENT_URI,
                                        projection3,
                                        ContactsContract.CommonDataKinds.Event.MIMETYPE + "= ?" + " AND (" + ContactsContract.CommonDataKinds.Event.TYPE + "=" + ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY + " OR " + ContactsContract.CommonDataKinds.Event.TYPE + "=" + ContactsContract.CommonDataKinds.Event.TYPE_OTHER + " OR " + ContactsContract.CommonDataKinds.Event.TYPE + "=" + ContactsContract.CommonDataKinds.Event.TYPE_CUSTOM + ")",
                                        bd,
                                        null);

                                String name = "", id = "", type = "0";
                                // entryAdded selects between two branches that search and delete
                                // the same way. The flagged branch sets an unreadable START_DATE
                                // to "0" instead of an empty string, and it clears
                                // EpeteioiFragment.entryAdded after removal.
                                if (EpeteioiFragment.entryAdded) {
                                    if (cur3 != null && cur3.moveToFirst()) {
                                        try {
                                            if (cur3.getCount() > 0) {
                                                while (true) {
                                                    // name is overwritten for each row read, so after
                                                    // the loop it holds the last row's name.
                                                    name = cur3.getString(cur3.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
                                                    String date = cur3.getString(cur3.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE));
                                                    type = cur3.getString(cur3.getColumnIndex(ContactsContract.CommonDataKinds.Event.TYPE));
                                                    try {
                                                        date = ContactDateReader.formatDateText(dateFormat, date);
                                                    } catch (Exception e) {
                                                        date = "0";
                                                    }
                                                    String cat = "0";
                                                    if (zodiacView.getText().equals(context.getString(R.string.anniversary))) {
                                                        cat = "1";
                                                    } else if (zodiacView.getText().equals(context.getString(R.string.other))) {
                                                        cat = "2";
                                                    } else {
                                                        cat = "0";
                                                    }
                                                    // A match needs the card's category, the
                                                    // DISPLAY_NAME and the formatted date to agree. Two
                                                    // Event rows with the same name, date and type
                                                    // resolve to whichever the cursor returns first.
                                                    if (cat.equals(type)) {
                                                        if (name.equals(selectedName) && date.equals(selectedDate)) {
                                                            id = cur3.getString(cur3.getColumnIndex(ContactsContract.Data._ID));

                                                            break;
                                                        }
                                                    }
                                                    if (!cur3.moveToNext()) {
                                                        id = "";
                                                        break;
                                                    }
                                                }

                                                cur3.close();
                                            }
                                        } finally {
                                            cur3.close();
                                        }

                                    } else if (cur3 != null) {
                                        cur3.close();
                                    }
                                    // The delete selection requires the row's current TYPE. If no
                                    // row matched, id is "", nothing is deleted and the item stays
                                    // in the list.
                                    if (id.isEmpty()) return;
                                    ArrayList<ContentProviderOperation> ops;

                                    ops = new ArrayList<>();

                                    // The TYPE read from the matched row picks the constant that
                                    // the delete selection repeats, so the row is deleted only if
                                    // it still has that type.
                                    switch (type) {

                                        case "0":
                                            ops.add(ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI)
                                                    .withSelection(ContactsContract.CommonDataKinds.Event._ID + "=? AND " +
                                                                    ContactsContract.CommonDataKinds.Event.MIMETYPE + "=? AND " +
                                                                    ContactsContract.CommonDataKinds.Event.TYPE + "=?",
                                                            new String[]{id,
                                                                    ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE,
                                                                    String.valueOf(ContactsContract.CommonDataKinds.Event.TYPE_CUSTOM)
                                                            })
                                                    .build());
                                            break;
                                        case "1":
                                            ops.add(ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI)
                                                    .withSelection(ContactsContract.CommonDataKinds.Event._ID + "=? AND " +
                                                                    ContactsContract.CommonDataKinds.Event.MIMETYPE + "=? AND " +
                                                                    ContactsContract.CommonDataKinds.Event.TYPE + "=?",
                                                            new String[]{id,
                                                                    ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE,
                                                                    String.valueOf(ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY)
                                                            })
                                                    .build());
                                            break;
                                        case "2":
                                            ops.add(ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI)
                                                    .withSelection(ContactsContract.CommonDataKinds.Event._ID + "=? AND " +
                                                                    ContactsContract.CommonDataKinds.Event.MIMETYPE + "=? AND " +
                                                                    ContactsContract.CommonDataKinds.Event.TYPE + "=?",
                                                            new String[]{id,
                                                                    ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE,
                                                                    String.valueOf(ContactsContract.CommonDataKinds.Event.TYPE_OTHER)
                                                            })
                                                    .build());
                                            break;

                                    }

                                    // Batch failures are printed, and the entry is still removed
                                    // from both lists below.
                                    try {
                                        cr.applyBatch(ContactsContract.AUTHORITY, ops);
                                    } catch (OperationApplicationException e2) {
                                        e2.printStackTrace();
                                    } catch (RemoteException e2) {
                                        e2.printStackTrace();
                                    }

                                    // Removal from both lists uses selectedPosition from when the
                                    // sheet opened.
                                    allItems.remove(items.remove(selectedPosition));
                                    notifyItemRemoved(selectedPosition);
                                    notifyItemRangeChanged(selectedPosition, getItemCount());
                                    // Clearing the flag sends later deletes to the unflagged
                                    // branch until the fragment sets it again.
                                    EpeteioiFragment.entryAdded = false;
                                    if (preferences.getBoolean("counters", true)) {

                                        Calendar g = Calendar.getInstance();
                                        int gday = g.get(Calendar.DAY_OF_MONTH);
                                        int gmonth = g.get(Calendar.MONTH);
                                        int gyear = g.get(Calendar.YEAR);

                                        new FeastBadgeHelper.AnniversaryCountTask(context).execute(gday, gmonth, gyear);

                                    }

                                } else {
                                    // The same search as the flagged branch, run when the fragment
                                    // has not flagged an added entry.
                                    if (cur3 != null && cur3.moveToFirst()) {
                                        try {
                                            if (cur3.getCount() > 0) {
                                                while (true) {
                                                    name = cur3.getString(cur3.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
                                                    String date = cur3.getString(cur3.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE));
                                                    type = cur3.getString(cur3.getColumnIndex(ContactsContract.CommonDataKinds.Event.TYPE));
                                                    try {
                                                        date = ContactDateReader.formatDateText(dateFormat, date);
                                                    } catch (Exception e) {
                                                        date = "";
                                                    }
                                                    String cat = "0";
                                                    if (zodiacView.getText().equals(context.getString(R.string.anniversary))) {
                                                        cat = "1";
                                                    } else if (zodiacView.getText().equals(context.getString(R.string.other))) {
                                                        cat = "2";
                                                    } else {
                                                        cat = "0";
                                                    }
                                                    if (cat.equals(type)) {
                                                        if (name.equals(selectedName) && date.equals(selectedDate)) {
                                                            id = cur3.getString(cur3.getColumnIndex(ContactsContract.Data._ID));

                                                            break;
                                                        }
                                                    }
                                                    if (!cur3.moveToNext()) {
                                                        id = "";
                                                        break;
                                                    }
                                                }

                                                cur3.close();
                                            }
                                        } finally {
                                            cur3.close();
                                        }
                                    } else if (cur3 != null) {
                                        cur3.close();
                                    }
                                    // Without a matching row nothing is deleted, and the list is
                                    // left as it is.
                                    if (id.isEmpty()) return;
                                    ArrayList<ContentProviderOperation> ops = null;
                                    ops = new ArrayList<>();
                                    switch (type) {
                                        case "0":
                                            ops.add(ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI)
                                                    .withSelection(ContactsContract.CommonDataKinds.Event._ID + "=? AND " +
                                                                    ContactsContract.CommonDataKinds.Event.MIMETYPE + "=? AND " +
                                                                    ContactsContract.CommonDataKinds.Event.TYPE + "=?",
                                                            new String[]{id,
                                                                    ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE,
                                                                    String.valueOf(ContactsContract.CommonDataKinds.Event.TYPE_CUSTOM)
                                                            })
                                                    .build());
                                            break;
                                        case "1":
                                            ops.add(
                                                    ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI)
                                                            .withSelection(ContactsContract.CommonDataKinds.Event._ID + "=? AND " +
                                                                            ContactsContract.CommonDataKinds.Event.MIMETYPE + "=? AND " +
                                                                            ContactsContract.CommonDataKinds.Event.TYPE + "=?",
                                                                    new String[]{id,
                                                                            ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE,
                                                                            String.valueOf(ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY)
                                                                    })
                                                            .build());
                                            break;
                                        case "2":
                                            ops.add(
                                                    ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI)
                                                            .withSelection(ContactsContract.CommonDataKinds.Event._ID + "=? AND " +
                                                                            ContactsContract.CommonDataKinds.Event.MIMETYPE + "=? AND " +
                                                                            ContactsContract.CommonDataKinds.Event.TYPE + "=?",
                                                                    new String[]{id,
                                                                            ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE,
                                                                            String.valueOf(ContactsContract.CommonDataKinds.Event.TYPE_OTHER)
                                                                    })
                                                            .build());
                                            break;

                                    }
                                    try {
                                        cr.applyBatch(ContactsContract.AUTHORITY, ops);
                                    } catch (OperationApplicationException e2) {
                                        e2.printStackTrace();
                                    } catch (RemoteException e2) {
                                        e2.printStackTrace();
                                    }
                                    // The same list removal and badge refresh as the flagged
                                    // branch, but without touching entryAdded.
                                    allItems.remove(items.remove(selectedPosition));
                                    notifyItemRemoved(selectedPosition);
                                    notifyItemRangeChanged(selectedPosition, getItemCount());
                                    if (preferences.getBoolean("counters", true)) {

                                        Calendar g = Calendar.getInstance();
                                        int gday = g.get(Calendar.DAY_OF_MONTH);
                                        int gmonth = g.get(Calendar.MONTH);
                                        int gyear = g.get(Calendar.YEAR);

                                        new FeastBadgeHelper.AnniversaryCountTask(context).execute(gday, gmonth, gyear);

                                    }
                                }


                            } catch (Exception ignored) {

                            }
                        }


                        dialog12.dismiss();
                    });
                    // The confirmation is shown before the sheet is dismissed, and the sheet's
                    // dismiss listener enables the card again.
                    dialog1.show();
                    dialog.dismiss();

                });
                // Only a newly built sheet reaches this point, because an already showing one
                // returned earlier; the edit and delete listeners were attached just above.
                dialog.show();

            }

        }
    }

    /**
     * Implemented by the host. It receives the dialog's photo view to update and the key text of
     * the tapped card.
     */
    public interface PhotoPickListener{
        void onPhotoPicked(ImageView photoImage, String key);
    }

    public interface ItemListener {
    }


    // Method for updating an item
    @SuppressLint("NotifyDataSetChanged")
    public void updateItem(int position, Uri newPhotoUri, String newTitle, String newDate, int newDaysLeft,
                           String newLabel, int newYears, String newKey, int icon, String newCategory, String newLabelText) {
        // icon is used only when the category is not "0", "1" or "2". Known categories always
        // pick their own icon.
        int zodiacResId = icon;
        switch (newCategory) {
            case "0":
                zodiacResId = R.drawable.star;
                break;
            case "1":
                zodiacResId = R.drawable.counter_anniv;
                break;
            case "2":
                zodiacResId = R.drawable.sticker_check;
                break;

        }
        // BirthdayEntry takes, in order, the photo, name, date text, days left, label, years, key,
        // icon, category and raw label text.
        BirthdayEntry updatedItem = new BirthdayEntry(newPhotoUri, newTitle, newDate, newDaysLeft, newLabel, newYears, newKey, zodiacResId, newCategory, newLabelText);
        // The entry is replaced in the shown list and in the full list the filter searches.
        allItems.set(allItems.indexOf(items.get(position)), updatedItem);
        // position indexes the shown list, which can differ from the entry's index in allItems
        // after filtering. That is why the old entry is looked up in allItems before items is
        // overwritten here.
        items.set(position, updatedItem);
        // The whole list is redrawn, and then ContactDateReader.sortEntries runs on both lists with
        // the "mode" preference, which defaults to 1.
        notifyDataSetChanged();
        ContactDateReader.sortEntries(preferences.getInt("mode", 1), items, context);
        ContactDateReader.sortEntries(preferences.getInt("mode", 1), allItems, context);

        // With "counters" on, the badge count task reruns with today's day, zero-based month and
        // year.
        if (preferences.getBoolean("counters", true)) {

            Calendar g = Calendar.getInstance();
            int gday = g.get(Calendar.DAY_OF_MONTH);
            int gmonth = g.get(Calendar.MONTH);
            int gyear = g.get(Calendar.YEAR);

            new FeastBadgeHelper.AnniversaryCountTask(context).execute(gday, gmonth, gyear);

        }

    }


    /**
     * Reserves one placeholder row when the list is empty: 0 entries give a count of 1, and 5
     * entries give 5.
     */
    @Override
    public int getItemCount() {
        return (items.size() > 0) ? items.size() : 1;
    }

    @Override
    public int getItemViewType(int position) {

        // Type 10 marks the placeholder row for onCreateViewHolder; card rows get the default type
        // from super, which RecyclerView returns as 0.
        if (items.size() == 0) {
            return 10;
        }

        return super.getItemViewType(position);
    }

    public void setItemListener(ItemListener listener) {
    }

    /**
     * Called on every animation frame. The animated value is the ARGB int produced by
     * ArgbEvaluator and is applied as the card background.
     */
    private static void animateBackground(AnniversaryViewHolder holder, ValueAnimator animator) {
        holder.itemView.setBackgroundColor((int) animator.getAnimatedValue());
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull AnniversaryViewHolder holder, int position) {
        // Placeholder rows have no entry to bind.
        if (items.size() > 0) {

            String date = items.get(position).getDate();
            holder.dateView.setText(date);


            // Photo entries are keyed by the entry key, matching what the edit and delete paths
            // write.
            String pref = "photo_mode_" + items.get(position).getKey();
            String pref2 = "photo_uri_" + items.get(position).getKey();


            // A missing mode reads as 2, the entry's own photo URI.
            int type = preferences.getInt(pref, 2);


            // Mode 2 loads the entry's photo, mode 1 the stored URI, and mode 3 a null URI, so
            // only the avatar placeholder shows. Any other value leaves whatever image the
            // recycled view held. Each load is fitted, center-cropped and cut to a circle.
            if (type == 2) {

                Picasso.get().load(items.get(position).getPhotoUri()).fit().centerCrop().placeholder(R.drawable.avatar).transform(new CircleCropTransformation()).into(holder.photoView);
            } else if (type == 1) {
                Uri uri=Uri.parse(preferences.getString(pref2,""));
                Picasso.get().load(uri).fit().centerCrop().placeholder(R.drawable.avatar).transform(new CircleCropTransformation()).into(holder.photoView);

            } else if (type == 3) {
                Picasso.get().load((Uri) null).fit().centerCrop().placeholder(R.drawable.avatar).transform(new CircleCropTransformation()).into(holder.photoView);

            }


            holder.titleView.setText(items.get(position).getName());

            // More than 1 day left shows the number with the plural caption, exactly 1 shows the
            // singular caption, and 0 or less shows the anniversary-day text in a smaller font
            // with a blank caption.
            if (items.get(position).getDaysLeft() > 1) {
                holder.daysView.setText(String.valueOf(items.get(position).getDaysLeft()));
                holder.daysView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
                holder.daysLeftView.setVisibility(View.VISIBLE);
                holder.daysLeftView.setText(context.getString(R.string.days_left));
            } else if(items.get(position).getDaysLeft()==1) {
                holder.daysView.setText("1");
                holder.daysView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);

                holder.daysLeftView.setVisibility(View.VISIBLE);
                holder.daysLeftView.setText(context.getString(R.string.day_left));
            }else{
                holder.daysView.setText(context.getResources().getString(R.string.anniversary_day));
                holder.daysView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
                holder.daysLeftView.setText(" ");
                holder.daysLeftView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);

            }


            // Years over 1 show the plural passed text, -1 shows the year-more text, and values
            // below -1 show the plural year-more text; 0 and 1 get the singular text. Below -1 the
            // age shown is the absolute value, so -3 shows "3".
            if (items.get(position).getYears() > 1) {
                holder.turnsView.setText(context.getResources().getString(R.string.years_will_have_passed));
                holder.ageLayout.setVisibility(View.VISIBLE);
            } else if (items.get(position).getYears() == -1) {
                holder.ageLayout.setVisibility(View.VISIBLE);
                holder.turnsView.setText(context.getResources().getString(R.string.year_more));
            } else if (items.get(position).getYears() < -1) {
                holder.ageLayout.setVisibility(View.VISIBLE);
                holder.turnsView.setText(context.getResources().getString(R.string.years_more));
            } else {
                holder.turnsView.setText(context.getResources().getString(R.string.year_will_have_passed));
            }
            if (items.get(position).getYears() < -1) {
                int x = -1 * items.get(position).getYears();
                holder.ageView.setText(String.valueOf(x));
            } else {
                holder.ageView.setText(String.valueOf(items.get(position).getYears()));
            }

            // onClick copies the key shown in cidView into selectedId.
            holder.cidView.setText(String.valueOf(items.get(position).getKey()));
            String category = items.get(position).getCategory();
            // A null category is shown as "1", anniversary.
            if (items.get(position).getCategory() == null) {
                category = "1";
            }

            // Category "0" shows the star and the label, or the custom text when the label is null
            // or empty; "1" and "2" show anniversary and other. Any other code sets nothing here,
            // so text and icon from the holder's earlier row remain unless the store override
            // below replaces them.
            switch (category) {
                case "0":
                    holder.zodiacPicView.setImageResource(R.drawable.star);
                    if ((items.get(position).getLabel() != null)) {
                        if (items.get(position).getLabel().equals("")) {
                            holder.zodiacView.setText(R.string.custom);
                        } else {
                            holder.zodiacView.setText(items.get(position).getLabel());

                        }

                    } else {
                        holder.zodiacView.setText(R.string.custom);
                    }
                    break;
                case "1":
                    holder.zodiacPicView.setImageResource(R.drawable.counter_anniv);
                    holder.zodiacView.setText(R.string.anniversary);
                    break;
                case "2":
                    holder.zodiacPicView.setImageResource(R.drawable.sticker_check);
                    holder.zodiacView.setText(R.string.other);
            }
            try {
                // entries stored in the app's own database take their category from the stored record
                if (items.get(position).getKey().startsWith("db1_")) {
                    BirthdayRecord r = MainActivity.anniversaryStore.getById(items.get(position).getKey().substring(4));
                    String shownCategory="";
                    String storedCategory = r.getCategory();
                    // Stored codes are remapped before display: "" and "1" show as anniversary,
                    // "0" as custom with its label, "2" as other, and any other value shows the
                    // raw code with the star icon.
                    switch (storedCategory) {
                        case "":
                            shownCategory = "2";
                            break;
                        case "1":
                            shownCategory = "1";
                            break;

                        case "0":
                            shownCategory = "0";
                            break;
                        case "2":
                            shownCategory = "3";
                            break;
                        default:
                            shownCategory = "";
                            break;
                    }

                    switch (shownCategory) {
                        case "0":
                            if (r.getLabel().equals("")) {
                                holder.zodiacView.setText(R.string.custom);
                            } else {
                                holder.zodiacView.setText(r.getLabel());
                            }

                            holder.zodiacPicView.setImageResource(R.drawable.star);
                            break;
                        case "1":
                        case "2":
                            holder.zodiacView.setText(R.string.anniversary);
                            holder.zodiacPicView.setImageResource(R.drawable.counter_anniv);
                            break;
                        case "3":
                            holder.zodiacView.setText(R.string.other);
                            holder.zodiacPicView.setImageResource(R.drawable.sticker_check);

                            break;
                        default:
                            holder.zodiacView.setText(r.getCategory());
                            holder.zodiacPicView.setImageResource(R.drawable.star);

                            break;

                    }
                }
            } catch (Exception e) {
                // If the store lookup or any step above throws, for example on a null record, the
                // card falls back to the anniversary text and icon.
                holder.zodiacView.setText(R.string.anniversary);
                holder.zodiacPicView.setImageResource(R.drawable.counter_anniv);

            }
            // Applied after the category block: -1 forces the year-more text and an age of 1, 0
            // hides the age row, and any other value shows it.
            if ((items.get(position).getYears() == -1)) {
                holder.turnsView.setText(context.getResources().getString(R.string.year_more));
                holder.ageView.setText("1");
            } else if (items.get(position).getYears() == 0) {
                holder.ageLayout.setVisibility(View.GONE);
            } else {
                holder.ageLayout.setVisibility(View.VISIBLE);

            }
            // On the day itself, the row background fades from yellowish to transparent, and the
            // animation repeats 3 times at 1.5 s each. Other rows are reset to transparent because
            // views are recycled, and an animation left from the holder's earlier row is cancelled.
            if (holder.highlightAnimator != null) holder.highlightAnimator.cancel();
            if ((items.get(position).getDaysLeft() == 0) ) {
                @ColorInt int colorFrom = ContextCompat.getColor(holder.itemView.getContext(), R.color.yellowish);
                @ColorInt int colorTo = ContextCompat.getColor(holder.itemView.getContext(), android.R.color.transparent);
                ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
                // With a repeat count of 3 the fade plays four times in all, 4 × 1500 ms or about
                // 6 s, and ends at transparent.
                colorAnimation.setRepeatCount(3);
                colorAnimation.setDuration(1500); // milliseconds

                // The listener holds this holder. The cancel before the branch stops the animation
                // when the holder is bound again.
                colorAnimation.addUpdateListener(animator -> animateBackground(holder, animator));
                holder.highlightAnimator = colorAnimation;
                colorAnimation.start();

            } else {
                // Resets any background the recycled view may still carry from a highlighted row.
                holder.itemView.setBackgroundColor(holder.itemView.getContext().getResources().getColor(android.R.color.transparent));
            }


        }


    }


    @Override
    public Filter getFilter() {

        // Each call returns a new Filter; both of its callbacks work on the adapter's lists.
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults results = new FilterResults();
                ArrayList<BirthdayEntry> FilteredArrList = new ArrayList<>();
                // If allItems was never set, the shown list is used as the source.
                if (allItems == null) {
                    allItems = items;
                }
                // A null query leaves results.values unset.
                if (charSequence != null) {
                    if (allItems != null && allItems.size() > 0) {
                        for (BirthdayEntry entry : allItems) {
                            // Both the name and the query go through
                            // GreeklishConverter.toGreek before the substring match, so
                            // Latin-letter input can match Greek names.
                            if (GreeklishConverter.toGreek(entry.getName()).contains(GreeklishConverter.toGreek(charSequence.toString()))) {
                                FilteredArrList.add(entry);
                            }
                        }
                    }
                    results.values = FilteredArrList;
                }
                return results;

            }

            @SuppressLint("NotifyDataSetChanged")
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // items now points at the filtered list while allItems still holds everything, so
                // screen positions from here on index the filtered list.
                items = (ArrayList<BirthdayEntry>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

}
