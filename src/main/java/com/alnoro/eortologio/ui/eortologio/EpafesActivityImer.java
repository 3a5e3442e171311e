/*
 * Shows the contacts who have a name day on one date, which arrives in the launching intent as
 * day, month name, zero-based month index, year and a starting count. onCreate fills the header
 * from those extras. A ContactsLoadTask then loads the list in the background. It starts when the
 * shared element transition ends, from onResume when no transition runs, or straight away after
 * recreation, and the shouldAnimate flag keeps those three paths from loading twice. The task
 * gathers the day's names, celebrations and user events, works out Easter-based dates, scans the
 * device contacts and matches each contact by a stored custom date or by its name tokens, then
 * drops repeated contacts. On the main thread it builds the adapter, writes the count into
 * counterText (whose watcher relabels the header) and animates the card, while the count goes back
 * as the activity result and photo choices are kept in static fields.
 */
package com.alnoro.eortologio.ui.eortologio;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.text.Editable;
import android.text.TextWatcher;
import android.transition.Transition;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.squareup.picasso.Picasso;
import com.alnoro.eortologio.ContactDateReader;
import com.alnoro.eortologio.MainActivity;
import com.alnoro.eortologio.R;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

import app.calendar.CalendarUtils;
import app.calendar.CircleCropTransformation;
import app.calendar.EasterUtils;
import app.calendar.GreeklishConverter;
import app.calendar.SpacingItemDecoration;
import app.calendar.ThemeHelper;

import app.data.ContactEvent;
import app.data.Feast;
import app.data.NameDayItem;

/**
 * Serves as the adapter's photo-click and context callback, so EortologioAdapter can open the
 * photo dialog here and reach a Context through getContext. Several fields are static, so every
 * instance and the nested task share them.
 */
public class EpafesActivityImer extends AppCompatActivity implements EortologioAdapter.PhotoClickListener, EortologioAdapter.ContextProvider {

    /**
     * Static, so one value serves all instances. onPostExecute overwrites it on every run, while
     * the RecyclerView itself is given a separate LinearLayoutManager.
     */
    public static LinearLayoutManager layoutManager;

    /**
     * Stays null until the first ContactsLoadTask finishes; onPostExecute then creates it around
     * the task's result list.
     */
    public EortologioAdapter adapter = null;

    /**
     * Each ContactsLoadTask constructor detaches this view's adapter, so the list shows nothing
     * while a load runs, until onPostExecute attaches a new adapter.
     */
    private RecyclerView recycler;

    /**
     * Set to this in onCreate. The background task reads it for the content resolver, preferences
     * and holiday loading, so a task must not start before onCreate has assigned it.
     */
    Context context;
    LinearLayout spaceLayout;
    /**
     * Target view for a pending photo choice. openGallery stores it before launching the picker
     * because onActivityResult draws the returned image into whatever view this holds.
     */
    ImageView photoView;
    RelativeLayout progressLayout;
    MaterialCardView card;
    LinearLayout header;
    TextView subtitleText;

    /**
     * Holds the number of listed contacts. The watcher and finishAfterTransition read it with
     * Integer.parseInt, so its text must stay a plain decimal integer.
     */
    public TextView counterText;

    /**
     * Display names and ids of each contact the task walks; each load appends to both lists
     * without clearing them first.
     */
    List<String> names = new ArrayList<>();
    List<Integer> ids = new ArrayList<>();

    /**
     * One list shared by every task and activity instance. doInBackground clears and refills it
     * and returns it as the result, and the adapter is built directly on it.
     */
    static ArrayList<ContactEvent> results = new ArrayList<>();

    /**
     * Date shown by this screen, copied from the extras in onCreate and passed to every
     * ContactsLoadTask. month is zero-based like Calendar.MONTH and holds -1 until onCreate runs.
     */
    public static int day;
    public static int month = -1;
    public static int year;

    /**
     * Count the launching screen passed in; finishAfterTransition compares the current counter
     * with it to choose how to close.
     */
    public static int epafesCount;

    /**
     * Null until the counter text first changes; the watcher then sets it to TRUE.
     */
    Boolean textChanged;

    /**
     * Default preferences, assigned first thing in onCreate. The background task reads per-contact
     * date keys and the greeklish switch from it, so it must be set before any load starts.
     */
    static SharedPreferences prefs;

    /**
     * Returns each string that occurs more than once in the list, caught by HashSet.add returning
     * false on a repeat. For example A, B, A, A gives just A. An empty list gives an empty set,
     * and a repeated null is reported as null.
     */
    public static Set<String> findDuplicates(List<String> names) {
        Set<String> duplicates = new HashSet<>();
        Set<String> set = new HashSet<>();
        for (String name : names) {
            if (!set.add(name)) {
                duplicates.add(name);
            }
        }
        return duplicates;
    }

    /**
     * Reads the extras d (day as a numeric string), month (month name), m (zero-based month), y
     * (year), epafes (subtitle) and counter (count as a numeric string); a missing bundle, d or
     * counter throws. It also wires up the transition listener and the counter watcher that drive
     * the rest of the screen.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Assigned before the theme and the layout, so the static preferences exist before any
        // load task can read them.
        prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this);
        // Runs before super.onCreate and setContentView, so any theme it applies is in place when
        // the layout is inflated.
        ThemeHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epafes_imer);

        context = this;

        // TRUE means no load has started yet. The saved-state path, the transition end and
        // onResume each check or clear it, so that between them the list is loaded once.
        shouldAnimate = Boolean.TRUE;

        // Objects.requireNonNull below throws at once if the activity was started without extras,
        // before any of them are read.
        Bundle b = getIntent().getExtras();
        // Zero elevation removes the action bar's shadow above the header; requireNonNull throws
        // here if the theme provides no support action bar.
        Objects.requireNonNull(getSupportActionBar()).setElevation(0);

        //Set title on activity
        Objects.requireNonNull(b);
        // Builds the title from the day string, the month name and the year, joined with single
        // spaces.
        setTitle(b.getString("d") + " " + b.getString("month") + " " + b.getInt("y"));
        // Kept for the anonymous transition listener and for onPostExecute, which need the
        // activity itself rather than the listener's own this.
        self = this;

        //Get layout elements
        subtitleText = findViewById(R.id.sub_epafes1);
        counterText = findViewById(R.id.counter);
        dayText = findViewById(R.id.txt_day);
        spaceLayout = findViewById(R.id.space);

        // texts
        subtitleText.setText(b.getString("epafes"));
        // Shows the count passed in until the load finishes and writes the real number.
        counterText.setText(b.getString("counter"));
        // A counter of exactly 1 picks the singular word; 0 and anything larger use the plural. A
        // missing counter extra throws in requireNonNull.
        if (Integer.parseInt(Objects.requireNonNull(b.getString("counter"))) == 1) {
            dayText.setText(getString(R.string.contact) + "\n" + getString(R.string.with_name_day));
        } else {
            dayText.setText(getString(R.string.contacts) + "\n" + getString(R.string.with_name_day));
        }

        // Overwrites the label set just above, so the header shows the day number and month name
        // on two lines. It keeps that text until the counter changes, when the watcher switches it
        // to the contact wording.
        dayText.setText(b.getString("d") + "\n" + b.getString("month"));

        // The day arrives as a string, and month and year arrive as ints; parseInt throws if d is
        // not a number.
        day = Integer.parseInt(Objects.requireNonNull(b.getString("d")));
        month = b.getInt("m");
        year = b.getInt("y");

        // Baseline for finishAfterTransition. The default 0 applies only to an absent counter,
        // which the parse above would already have failed on.
        epafesCount = Integer.parseInt(b.getString("counter", "0"));

        //Get basic layout elements
        progressLayout = findViewById(R.id.rel1prog);
        recycler = findViewById(R.id.recyclereortes);
        card = findViewById(R.id.card_epafes);
        RelativeLayout counterLayout = findViewById(R.id.rlcounter);
        RelativeLayout body = findViewById(R.id.body);
        header = findViewById(R.id.header);

        // Converts 12dp and 24dp to pixels for the current density and truncates, so at density
        // 2.0 that is 24 and 48 pixels.
        int bottomSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        int topSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());

        // Passes the 12dp value first and the 24dp value second to the decoration.
        recycler.addItemDecoration(new SpacingItemDecoration(bottomSpacing, topSpacing));

        // A recreated activity gets no shared element transition, so load right away
        if (savedInstanceState != null) {
            // The thread pool executor lets this task run alongside other AsyncTasks instead of
            // queueing behind them on the default serial executor. The three boxed Integers become
            // params in doInBackground.
            new ContactsLoadTask(this).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, day, month, year);
            // Cleared so the transition listener and onResume do not start a second load for this
            // recreation.
            shouldAnimate = Boolean.FALSE;
        }

        // On a fresh start, the load waits for the shared element enter transition to finish.
        getWindow().getSharedElementEnterTransition().addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {
            }

            @Override
            public void onTransitionEnd(Transition transition) {
                // Loads only if no other path has started a load yet.
                if (shouldAnimate) {
                    new ContactsLoadTask(self).executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR, day, month, year);
                }
                // Cleared even when no load started here, so onResume cannot start one later
                // either.
                shouldAnimate = Boolean.FALSE;
            }

            @Override
            public void onTransitionCancel(Transition transition) {
            }

            @Override
            public void onTransitionPause(Transition transition) {
            }

            @Override
            public void onTransitionResume(Transition transition) {
            }
        });

        // Fires whenever onPostExecute writes the new count. It replaces the day-and-month header
        // with the contact or contacts word plus the name day wording.
        counterText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                textChanged = Boolean.TRUE;
                // Parses the new text, so non-numeric counter text would throw here; exactly 1
                // gives the singular form.
                if (Integer.parseInt(counterText.getText().toString()) == 1) {
                    dayText.setText(getString(R.string.contact) + "\n" + getString(R.string.with_name_day));
                } else {
                    dayText.setText(getString(R.string.contacts) + "\n" + getString(R.string.with_name_day));
                }
            }

            //Required, have to override all
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                //Nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Nothing
            }

        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A start without a scene transition never ends one, so the list is loaded here.
        if (shouldAnimate && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !isActivityTransitionRunning()) {
            new ContactsLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, day, month, year);
            // Cleared right after starting, so a later onResume or transition end does not load
            // again.
            shouldAnimate = Boolean.FALSE;
        }
    }

    /**
     * Maps the dialog row index from onPhotoSelected to an action: 0 is gallery, 1 is the
     * contact's own photo and 2 is no photo. Any other index does nothing, and the item order in
     * that dialog must match these cases.
     */
    private void onPhotoChoice(final ImageView photo, final String contactId, DialogInterface dialog, int which) {
        switch (which) {

            // Select photo from gallery
            case 0:
                openGallery(photo);
                break;

            // Select contact photo
            case 1:
                loadContactPhoto(photo, contactId);
                break;
            // No photo
            case 2:
                clearPhoto(photo);
                break;
        }
    }

    /**
     * Puts the counter text, as a string under count, into a RESULT_OK intent. It only records the
     * result, so it has to run before the activity finishes for the caller to receive the count.
     */
    private void returnCount() {
        //Get contacts count
        String cntr = counterText.getText().toString();
        //Put count in intent
        Intent i = new Intent();
        //Add count as string
        i.putExtra("count", cntr);
        // Set result
        setResult(RESULT_OK, i);
    }

    /**
     * Static marker of the last photo action: -1 before any choice, 1 gallery, 2 contact photo, 3
     * no photo.
     */
    static int pickerAction = -1;
    /**
     * Object Boolean read with auto-unboxing. onCreate sets it before the listener or onResume can
     * read it, since reading it while null would throw.
     */
    Boolean shouldAnimate;
    /**
     * The activity itself, assigned in onCreate for use from inner classes and the task.
     */
    EpafesActivityImer self;
    /**
     * Header label that switches between the date and the contact wording.
     */
    TextView dayText;
    /**
     * Static URI of the last chosen photo; null after choosing no photo or when the contact id
     * could not be turned into a photo URI.
     */
    public static Uri photoUri;
    /**
     * Static flag set when a photo choice is applied: at once for contact photo or no photo, and
     * for the gallery only after a successful picker result.
     */
    public static boolean photoChanged;

    /**
     * Opens the system document picker for images with request code 1, which onActivityResult
     * matches. photoChanged and photoUri stay untouched until a result comes back.
     */
    public void openGallery(ImageView photo) {
        pickerAction = 1;
        photoView = photo;

        Intent intent;

        intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.setType("image/*");

        // Read and persistable grant flags on the request. onActivityResult then takes a
        // persistable read permission on the returned URI so that URI can be opened again later.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);

        startActivityForResult(intent, 1);
    }

    /**
     * Shows the contact's own photo cropped into a circle, with the avatar as placeholder. The id
     * string is parsed as a long; if that or the URI lookup throws, the URI stays null and only
     * the placeholder shows.
     */
    public void loadContactPhoto(ImageView photo, String contactId) {
        photoChanged = true;
        pickerAction = 2;
        photoView = photo;
        Uri imageUri = null;
        try {
            imageUri = ContactDateReader.contactPhotoUri(Long.parseLong(contactId));
        } catch (Exception ignored) {
        }

        Picasso.get()
                .load(imageUri)
                .fit()
                .centerCrop()
                .placeholder(R.drawable.avatar)
                .transform(new CircleCropTransformation())
                .into(photoView);

        // Stored even when null, so a failed lookup leaves the same URI as choosing no photo.
        photoUri = imageUri;
    }

    /**
     * Loading a null Uri makes Picasso issue no request and show only the avatar placeholder,
     * which is how the no photo state is drawn.
     */
    public void clearPhoto(ImageView photo) {
        photoChanged = true;
        pickerAction = 3;
        photoView = photo;

        Picasso.get()
                .load((Uri) null)
                .fit()
                .centerCrop()
                .placeholder(R.drawable.avatar)
                .transform(new CircleCropTransformation())
                .into(photoView);

        photoUri = null;
    }

    /**
     * Adapter callback for a tap on a contact's photo. It opens a three-item dialog and hands the
     * tapped row index, the photo view and the contact id to onPhotoChoice.
     */
    @Override
    public void onPhotoSelected(ImageView photo, final String contactId) {
        Context context = EpafesActivityImer.this.context;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.select_action));
        builder.setItems(new String[]{getString(R.string.select_photo_from_gallery), getString(R.string.contact_photo), getString(R.string.no_photo)}, (dialog, which) -> onPhotoChoice(photo, contactId, dialog, which));
        builder.show();
    }

    /**
     * Records the count as the result first. It then runs the reverse shared element transition
     * only when the count still equals the one passed in; for example, a screen started with 3
     * that loaded 2 uses the plain finish instead.
     */
    @Override
    public void finishAfterTransition() {
        returnCount();
        if (Integer.parseInt(counterText.getText().toString()) == epafesCount) {
            super.finishAfterTransition();
        } else {
            super.finish();
        }
    }

    /**
     * Handles only the gallery picker, request code 1, with RESULT_OK and non-null data. A
     * cancelled pick returns early and leaves the previous photo state.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 1 && data != null) {
            // The flag and the URI are set before drawing, so they hold the new photo even if the
            // Picasso or permission call below throws.
            photoChanged = true;
            Uri photo = data.getData();
            photoUri = photo;
            Uri imageUri = photo;
            try {
                Picasso.get()
                        .load(imageUri)
                        .fit()
                        .centerCrop()
                        .placeholder(R.drawable.avatar)
                        .transform(new CircleCropTransformation())
                        .into(photoView);
                // Throws if the URI carries no persistable grant. The catch swallows that, and the
                // Picasso load already started still shows the photo.
                getContentResolver().takePersistableUriPermission(photo, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Answers request code 1 by showing a toast on denial and starting a load in either case.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 1) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // allowed
            } else {
                // not allowed
                Toast.makeText(this, context.getResources().getString(R.string.contacts_not_allowed), Toast.LENGTH_SHORT).show();
            }
            // Uses execute, the default serial executor, unlike the other load paths. Without
            // contacts access the task's query throws and is caught, which leaves an empty list
            // and a count of 0.
            new ContactsLoadTask(this).execute(day, month, year);
        }
    }

    /**
     * Lets the adapter obtain a Context through the ContextProvider interface; the value is the
     * activity itself.
     */
    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Loads the contacts whose name day falls on the given date. The Integer params are day,
     * zero-based month and year, and the result is the shared static results list.
     */
    public static class ContactsLoadTask extends AsyncTask<Integer, String, ArrayList<ContactEvent>> {
        /**
         * Copies of the three params, set in doInBackground.
         */
        int startDay;
        int startMonth;
        int startYear;

        /**
         * Weak reference, so a pending task does not keep a closed activity alive; doInBackground
         * and onPostExecute check it for null.
         */
        private final WeakReference<EpafesActivityImer> activityRef;

        /**
         * True for every new task; onPostExecute builds and attaches the list only while it is
         * true.
         */
        boolean firstRun = true;

        /**
         * Must run on the main thread, since it detaches the recycler's adapter, and the passed
         * activity has to be non-null.
         */
        public ContactsLoadTask(EpafesActivityImer activity) {
            activityRef = new WeakReference<>(activity);
            activityRef.get().recycler.setAdapter(null);
        }

        @Override
        protected ArrayList<ContactEvent> doInBackground(Integer... params) {
            // The weak reference can be cleared before the task runs; the load is then dropped.
            EpafesActivityImer act = activityRef.get();
            if (act == null) {
                // Returns the shared list unchanged; onPostExecute then also finds the activity
                // gone and does nothing.
                return results;
            }

            startDay = params[0];
            startMonth = params[1];
            startYear = params[2];

            // Drops the results of any previous load, since the list is static and shared.
            results.clear();

            // Builds a dd/MM key with a one-based month. For example, startDay 5 with startMonth 0
            // gives 05/01, and 21 with 11 gives 21/12.
            String dateKey;
            if (startDay < 10) {
                dateKey = "0" + startDay;
            } else {
                dateKey = "" + startDay;
            }
            if (startMonth + 1 < 10) {
                dateKey = dateKey + "/0" + (startMonth + 1);
            } else {
                dateKey = dateKey + "/" + (startMonth + 1);
            }

            JSONArray names;

            // If reading the main map throws, for instance while it is null, the holiday data is
            // loaded instead. A key with no entry gives null, which the check below handles.
            try {
                names = MainActivity.dateEntries.get(dateKey);
            } catch (Exception e) {
                names = CalendarUtils.loadHolidays(act.context).get(dateKey);
            }

            List<String> entriesNames = new ArrayList<>();
            List<String> celebrationsNames = new ArrayList<>();

            List<Feast> celebrations = new ArrayList<>();
            List<NameDayItem> namedays;

            // Copies the date's JSON names into entriesNames; an entry that cannot be read as a
            // string is logged and skipped.
            if (names != null) {
                for (int index = 0; index < names.length(); index++) {
                    try {
                        entriesNames.add(names.getString(index));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Celebrations are looked up only when the main feast list exists. celebrationsNames
            // is filled before the next loop, so the feasts added there go into celebrations but
            // not into celebrationsNames.
            if (MainActivity.fragmentItems != null) {
                celebrations = EortologioFragment.getCelebrationsForDate(MainActivity.fragmentItems, startDay, startMonth, startYear, act.context);
                for (Feast e : celebrations) {
                    celebrationsNames.add(e.getName());
                }

                // Adds a Feast with an empty second field and -500 for each main-list feast whose
                // name is among the day's names. These extra entries only affect the duplicate
                // count further down.
                for (Feast e : MainActivity.fragmentItems) {
                    if (entriesNames.contains(e.getName())) {
                        celebrations.add(new Feast(e.getName(), "", -500));
                    }
                }
            }

            // Reads the static day and month rather than startDay and startMonth. Every load path
            // here passes those same statics, so the two pairs agree.
            namedays = EortologioFragment.getUserEventsForDate(day, month, act.context);

            // User-defined name days join entriesNames and are matched exactly like the calendar's
            // names.
            for (NameDayItem e : namedays) {
                entriesNames.add(e.getName());
            }

            // The text from formatEaster plus the year must parse as d/M/yyyy. If parsing fails,
            // easter keeps the current moment from Calendar.getInstance, and every Easter-based
            // date below shifts with it.
            String easterDate = EasterUtils.formatEaster(startYear, 1, act.context) + "/" + startYear;
            SimpleDateFormat format = new SimpleDateFormat("d/M/yyyy", Locale.getDefault());
            Calendar easter = Calendar.getInstance();
            try {
                easter.setTime(Objects.requireNonNull(format.parse(easterDate)));
            } catch (ParseException ignored) {
            }

            // Starts from 23 April of the shown year. When daysBetween from that day to Easter is
            // zero or more, the date moves to the day after Easter instead.
            Calendar tempCalendar = new GregorianCalendar(startYear, Calendar.APRIL, 23);
            int geogiouDay = tempCalendar.get(Calendar.DAY_OF_MONTH);
            int geogiouMonth = tempCalendar.get(Calendar.MONTH);

            if (CalendarUtils.daysBetween(tempCalendar, easter) >= 0) {
                // Easter is shifted, read and shifted back, because the same calendar is reused
                // for every later Easter offset and must end on Easter itself.
                easter.add(Calendar.DATE, 1);
                geogiouDay = easter.get(Calendar.DAY_OF_MONTH);
                geogiouMonth = easter.get(Calendar.MONTH);
                easter.add(Calendar.DATE, -1);
            }

            // Same rule for 25 April, moved to two days after Easter when daysBetween to Easter is
            // zero or more.
            tempCalendar = new GregorianCalendar(startYear, Calendar.APRIL, 25);
            int markouDay = tempCalendar.get(Calendar.DAY_OF_MONTH);
            int markouMonth = tempCalendar.get(Calendar.MONTH);

            if (CalendarUtils.daysBetween(tempCalendar, easter) >= 0) {
                easter.add(Calendar.DATE, 2);
                markouDay = easter.get(Calendar.DAY_OF_MONTH);
                markouMonth = easter.get(Calendar.MONTH);
                easter.add(Calendar.DATE, -2);
            }

            // The Sunday is searched in December of startYear, the year being shown.
            tempCalendar = Calendar.getInstance();
            // Only year and month are set here. The day of month is overwritten inside the loop
            // before any field is read, and the time of day plays no part.
            tempCalendar.set(Calendar.YEAR, startYear);
            tempCalendar.set(Calendar.MONTH, Calendar.DECEMBER);

            int decemberSunday = 0;
            // Finds the Sunday between 11 and 17 December, a seven-day window, so exactly one day
            // matches; decemberSunday stays 0 only if the loop body never matches.
            for (int i = 11; i <= 17; i++) {
                tempCalendar.set(Calendar.DAY_OF_MONTH, i);

                if (tempCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                    decemberSunday = i;
                }
            }


            // Every name and celebration name of the day, used only to find which of them occur
            // inside some contact's display name.
            List<String> names2check = new ArrayList<>();

            names2check.addAll(entriesNames);
            names2check.addAll(celebrationsNames);

            // Day names seen inside at least one contact's display name.
            List<String> found = new ArrayList<>();

            // Names that occur more than once in the combined name lists and also appear in found.
            // A contact whose name token matches one of them is flagged.
            List<String> duplicateNames = new ArrayList<>();

            ContentResolver contentResolver = act.context.getContentResolver();

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(act.context);

            // fullname matches on the whole display name instead of the given name, and greeklish
            // selects the toGreek and toGreekVariant comparisons; both default to false.
            boolean fullname = sharedPreferences.getBoolean("fullname", false);
            boolean greeklish = EpafesActivityImer.prefs.getBoolean("greeklish", false);

            String contactId;

            String displayName;

            Cursor namesCursor;

            // Reads only structured-name rows of contacts in visible groups, sorted by given name;
            // one contact may yield several such rows.
            String[] projection = new String[]{Data.IN_VISIBLE_GROUP, Data.CONTACT_ID, CommonDataKinds.StructuredName.GIVEN_NAME, CommonDataKinds.StructuredName.DISPLAY_NAME};
            String selection = Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "' AND " + ContactsContract.Data.IN_VISIBLE_GROUP + " = 1";

            try {
                // A null cursor makes getCount throw. The outer catch then ends the load with
                // results still empty.
                namesCursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, projection, selection, null, CommonDataKinds.StructuredName.GIVEN_NAME);

                // With rows present the structured-name path runs; with none, the fallback to the
                // contacts table further down runs.
                if (namesCursor.getCount() != 0) {
                    if (namesCursor.moveToFirst() && namesCursor.getCount() > 0) {
                        // Per contact id, allContacts keeps the last non-empty display name and
                        // allNames the longest non-empty given name.
                        Map<Integer, String> allContacts = new HashMap<>();
                        Map<Integer, String> allNames = new HashMap<>();
                        do {
                            int id;
                            String cName;
                            // The id column is parsed as an int. A non-numeric or too large id
                            // throws out of the whole scan to the outer catch, which leaves
                            // results empty.
                            id = Integer.parseInt(namesCursor.getString(
                                    namesCursor.getColumnIndex(CommonDataKinds.StructuredName.CONTACT_ID)));
                            cName = namesCursor.getString(namesCursor.getColumnIndex(CommonDataKinds.StructuredName.GIVEN_NAME));
                            displayName = namesCursor.getString(namesCursor.getColumnIndex(CommonDataKinds.StructuredName.DISPLAY_NAME));
                            // Keeps the longer given name when a contact has several rows; for
                            // example, Nicholas replaces Nick. A null or empty name is never
                            // stored and never replaces one.
                            if (allNames.containsKey(id)) {
                                if (cName != null && !cName.isEmpty() && allNames.get(id) != null && !(allNames.get(id).isEmpty())) {
                                    if (cName.length() > Objects.requireNonNull(allNames.get(id)).length()) {
                                        allNames.remove(id);
                                        allNames.put(id, cName);
                                    }
                                }
                            } else if (cName != null && !cName.isEmpty()) {
                                allNames.put(id, cName);
                            }
                            // A later non-empty display name for the same id replaces the earlier
                            // one.
                            if (displayName != null && !displayName.isEmpty()) {
                                allContacts.put(id, displayName);
                            }

                            // Records each day name that occurs inside the display name after
                            // toGreekBasic. The guard compares found against the display name,
                            // while the value added is the day name. Any exception only skips that
                            // one pair.
                            for (String s : names2check) {
                                try {
                                    if (GreeklishConverter.toGreekBasic(displayName).contains(GreeklishConverter.toGreekBasic(s))) {
                                        boolean add = true;
                                        for (String sl : found) {
                                            if (sl.equals(displayName)) {
                                                add = false;
                                                break;
                                            }
                                        }
                                        if (add) {
                                            found.add(s);
                                        }
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        } while (namesCursor.moveToNext());

                        // Closed once all rows are read; the matching below works only from the
                        // two maps.
                        namesCursor.close();

                        // Gathers names from the main entries, or from all holiday data when those
                        // cannot be read, plus the day's celebrations and user name days.
                        // findDuplicates reports any name present twice in this list.
                        ArrayList<String> temp = new ArrayList<>();

                        try {
                            for (int i2 = 0; i2 < MainActivity.entries.size(); i2++) {
                                temp.add(MainActivity.entries.get(i2).getName());
                            }
                        } catch (Exception entriesError) {
                            // The holidays are read only when the main entries are unavailable
                            ArrayList<NameDayItem> tempHolidays = new ArrayList<>();
                            // Each holiday key and name is turned into a NameDayItem only to read
                            // its name back.
                            final HashMap<String, JSONArray> holidays = CalendarUtils.loadHolidays(act.context);
                            for (final String key : holidays.keySet()) {

                                final JSONArray array = holidays.get(key);
                                for (int index2 = 0; index2 < Objects.requireNonNull(array).length(); index2++) {
                                    String holidayName = null;
                                    try {
                                        holidayName = array.getString(index2);
                                    } catch (JSONException e) {
                                        entriesError.printStackTrace();
                                    }
                                    // Key format dd/MM: the day is the first two characters, and
                                    // the month is the last two minus one, so 05/01 gives day 5
                                    // and month 0. Math.max avoids a negative index on keys
                                    // shorter than two.
                                    int tDay = Integer.parseInt(key.substring(0, 2));
                                    int tMonth = Integer.parseInt(key.substring(Math.max(key.length() - 2, 0))) - 1;

                                    NameDayItem holidayItem = new NameDayItem(holidayName, tDay, tMonth);
                                    holidayItem.setName(holidayName);
                                    holidayItem.setDay(tDay);
                                    holidayItem.setMonth(tMonth);
                                    tempHolidays.add(holidayItem);
                                }
                            }
                            for (int i2 = 0; i2 < tempHolidays.size(); i2++) {
                                temp.add(tempHolidays.get(i2).getName());
                            }
                        }

                        // Celebrations, including the ones added with -500, count too, so a name
                        // seen there and in the entries counts as a duplicate.
                        for (int i2 = 0; i2 < celebrations.size(); i2++) {
                            temp.add(celebrations.get(i2).getName());
                        }

                        // User name days count as well, so a user's own name that is also in the
                        // entries shows up in the duplicates.
                        for (int i2 = 0; i2 < namedays.size(); i2++) {
                            temp.add(namedays.get(i2).getName());
                        }

                        Set<String> duplicates = findDuplicates(temp);

                        // A duplicate name is added to duplicateNames once for each time it
                        // appears in found.
                        for (String s : duplicates) {
                            for (String k : found) {
                                if (s.equals(k)) {
                                    duplicateNames.add(s);
                                }
                            }
                        }

                        // Walks only contacts with a display name; a contact with a given name but
                        // no display name is not matched.
                        for (Iterator<Integer> iterator = allContacts.keySet().iterator(); iterator.hasNext(); ) {

                            int cId = iterator.next();
                            String dn = allContacts.get(cId);
                            String cn = allNames.get(cId);

                            // Every walked contact is added to the activity's lists, whether or
                            // not it matches.
                            act.names.add(dn);

                            act.ids.add(cId);

                            // Per-contact preference keys: the custom date type, and for fixed
                            // dates the day and the zero-based month.
                            String type = "eorti_type_" + cId;
                            String d = "eorti_d_" + cId;
                            String m = "eorti_m_" + cId;

                            // A fixed custom date replaces name matching. The contact is listed
                            // only when the stored day and month equal the shown date (defaults
                            // day 1, month 0), and continue skips the name tests.
                            if (Objects.requireNonNull(prefs.getString(type, "default")).equals("fixed")) {
                                int fixedDay = prefs.getInt(d, 1);
                                int fixedMonth = prefs.getInt(m, 0);
                                if (fixedMonth == startMonth) {
                                    if (fixedDay == startDay) {
                                        ContactEvent c = new ContactEvent(dn, ContactDateReader.contactPhotoUri(Long.parseLong(String.valueOf(cId))), cId, false);
                                        results.add(c);
                                    }
                                }
                                continue;
                            } else if (Objects.requireNonNull(prefs.getString(type, "default")).equals("moveable")) {

                                switch (Objects.requireNonNull(prefs.getString("eorti_kin_type_" + cId, "prin"))) {
                                    // prin means the stored number of days before Easter; for
                                    // example, 7 means one week before. The shift is undone so the
                                    // next contact starts from Easter again.
                                    case "prin":
                                        int diff_num = prefs.getInt("eorti_diff_p_" + cId, 0);
                                        easter.add(Calendar.DATE, -1 * diff_num);
                                        if (easter.get(Calendar.MONTH) == startMonth && easter.get(Calendar.DAY_OF_MONTH) == startDay) {
                                            ContactEvent c = new ContactEvent(dn, ContactDateReader.contactPhotoUri(Long.parseLong(String.valueOf(cId))), cId, false);
                                            results.add(c);
                                        }
                                        easter.add(Calendar.DATE, diff_num);
                                        break;
                                    // meta means the stored number of days after Easter, undone
                                    // the same way.
                                    case "meta":
                                        diff_num = prefs.getInt("eorti_diff_m_" + cId, 0);
                                        easter.add(Calendar.DATE, diff_num);
                                        if (easter.get(Calendar.MONTH) == startMonth && easter.get(Calendar.DAY_OF_MONTH) == startDay) {
                                            ContactEvent c = new ContactEvent(dn, ContactDateReader.contactPhotoUri(Long.parseLong(String.valueOf(cId))), cId, false);
                                            results.add(c);
                                        }
                                        easter.add(Calendar.DATE, -1 * diff_num);
                                        break;
                                    // g uses the 23 April date worked out above, which may have
                                    // moved to after Easter.
                                    case "g":
                                        if (geogiouMonth == startMonth) {
                                            if (geogiouDay == startDay) {
                                                ContactEvent c = new ContactEvent(dn, ContactDateReader.contactPhotoUri(Long.parseLong(String.valueOf(cId))), cId, false);
                                                results.add(c);
                                            }
                                        }
                                        break;
                                    // m uses the 25 April date worked out above.
                                    case "m":
                                        if (markouMonth == startMonth) {
                                            if (markouDay == startDay) {
                                                ContactEvent c = new ContactEvent(dn, ContactDateReader.contactPhotoUri(Long.parseLong(String.valueOf(cId))), cId, false);
                                                results.add(c);
                                            }
                                        }
                                        break;
                                    // p uses the Sunday found between 11 and 17 December, and only
                                    // when the shown month is December.
                                    case "p":
                                        if (Calendar.DECEMBER == startMonth) {
                                            if (decemberSunday == startDay) {
                                                ContactEvent c = new ContactEvent(dn, ContactDateReader.contactPhotoUri(Long.parseLong(String.valueOf(cId))), cId, false);
                                                results.add(c);
                                            }
                                        }
                                        break;
                                    // agp means eight weeks, 56 days, after Easter, shifted back
                                    // afterwards.
                                    case "agp":
                                        int CM_diff_num = 8 * 7;
                                        easter.add(Calendar.DATE, CM_diff_num);
                                        if (easter.get(Calendar.MONTH) == startMonth && easter.get(Calendar.DAY_OF_MONTH) == startDay) {
                                            ContactEvent c = new ContactEvent(dn, ContactDateReader.contactPhotoUri(Long.parseLong(String.valueOf(cId))), cId, false);
                                            results.add(c);
                                        }
                                        easter.add(Calendar.DATE, -1 * CM_diff_num);
                                        break;
                                }
                                continue;
                            }

                            // A failure while matching one contact only skips that contact
                            try {
                                // Becomes true once any token equals a name in duplicateNames,
                                // then stays true for that contact's later tokens. It is passed as
                                // the last ContactEvent argument.
                                boolean abDate = false;
                                if (greeklish) {
                                    // Splits the chosen name on spaces after turning hyphens and
                                    // brackets into spaces, so Anna-Maria (Work) gives Anna,
                                    // Maria, an empty token and Work. Duplicates compare through
                                    // toGreek, and entries and celebrations through
                                    // toGreekVariant.
                                    for (String s : (fullname ? dn : cn).replace("-", " ").replace("(", " ").replace(")", " ").split(" ")) {
                                        for (String s2 : duplicateNames) {
                                            if (GreeklishConverter.toGreek(s).equals(GreeklishConverter.toGreek(s2))) {
                                                abDate = true;
                                                // Leaves only the duplicate loop; the entry and
                                                // celebration loops still run for this token.
                                                break;
                                            }
                                        }
                                        // Every matching token and name pair adds another event,
                                        // so one contact can appear several times until the final
                                        // pass removes repeats.
                                        for (String s2 : entriesNames) {
                                            if (GreeklishConverter.toGreekVariant(s).equals(GreeklishConverter.toGreekVariant(s2))) {
                                                ContactEvent c = new ContactEvent(dn, ContactDateReader.contactPhotoUri(Long.parseLong(String.valueOf(cId))), cId, abDate);
                                                results.add(c);
                                            }
                                        }
                                        for (String s2 : celebrationsNames) {
                                            if (GreeklishConverter.toGreekVariant(s).equals(GreeklishConverter.toGreekVariant(s2))) {
                                                ContactEvent c = new ContactEvent(dn, ContactDateReader.contactPhotoUri(Long.parseLong(String.valueOf(cId))), cId, abDate);
                                                results.add(c);
                                            }
                                        }
                                    }
                                } else if (!fullname) {
                                    // Given-name tokens. A contact without a given name has a null
                                    // cn, which throws here and makes the catch skip that contact.
                                    // Duplicates and entries compare with toGreekBasic, and
                                    // celebrations with toGreekVariant.
                                    for (String s : cn.replace("-", " ").replace("(", " ").replace(")", " ").split(" ")) {
                                        for (String s2 : duplicateNames) {
                                            if (GreeklishConverter.toGreekBasic(s).equals(GreeklishConverter.toGreekBasic(s2))) {
                                                abDate = true;
                                                break;
                                            }
                                        }
                                        for (String s2 : entriesNames) {
                                            if (GreeklishConverter.toGreekBasic(s).equals(GreeklishConverter.toGreekBasic(s2))) {
                                                ContactEvent c = new ContactEvent(dn, ContactDateReader.contactPhotoUri(Long.parseLong(String.valueOf(cId))), cId, abDate);
                                                results.add(c);
                                            }
                                        }
                                        for (String s2 : celebrationsNames) {
                                            if (GreeklishConverter.toGreekVariant(s).equals(GreeklishConverter.toGreekVariant(s2))) {
                                                ContactEvent c = new ContactEvent(dn, ContactDateReader.contactPhotoUri(Long.parseLong(String.valueOf(cId))), cId, abDate);
                                                results.add(c);
                                            }
                                        }
                                    }
                                } else {
                                    // Full display-name tokens, compared the same way as the
                                    // given-name branch.
                                    for (String s : dn.replace("-", " ").replace("(", " ").replace(")", " ").split(" ")) {
                                        for (String s2 : duplicateNames) {
                                            if (GreeklishConverter.toGreekBasic(s).equals(GreeklishConverter.toGreekBasic(s2))) {
                                                abDate = true;
                                                break;
                                            }
                                        }
                                        for (String s2 : entriesNames) {
                                            if (GreeklishConverter.toGreekBasic(s).equals(GreeklishConverter.toGreekBasic(s2))) {
                                                ContactEvent c = new ContactEvent(dn, ContactDateReader.contactPhotoUri(Long.parseLong(String.valueOf(cId))), cId, abDate);
                                                results.add(c);
                                            }
                                        }
                                        for (String s2 : celebrationsNames) {
                                            if (GreeklishConverter.toGreekVariant(s).equals(GreeklishConverter.toGreekVariant(s2))) {
                                                ContactEvent c = new ContactEvent(dn, ContactDateReader.contactPhotoUri(Long.parseLong(String.valueOf(cId))), cId, abDate);
                                                results.add(c);
                                            }
                                        }
                                    }
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    }
                } else {
                    // No visible structured names: fall back to the contacts table
                    namesCursor.close();
                    // Lists every contact with no visible-group filter, and takes the given name
                    // from CalendarUtils.getContactName, one extra lookup per contact.
                    namesCursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI,
                            new String[]{Contacts.DISPLAY_NAME, Contacts._ID},
                            null, null, null);


                    // Apart from where the names come from, everything in this branch follows the
                    // rules of the structured-name branch above.
                    if ((Objects.requireNonNull(namesCursor).moveToFirst()) && (namesCursor.getCount() > 0)) {
                        Map<Integer, String> allContacts = new HashMap<>();
                        Map<Integer, String> allNames = new HashMap<>();
                        do {
                            contactId = namesCursor.getString(namesCursor.getColumnIndex(Contacts._ID));
                            // The _ID string is parsed as an int here too, so an id outside int
                            // range ends the scan in the outer catch.
                            int id = Integer.parseInt(contactId);
                            String cName = CalendarUtils.getContactName(id, act.context);

                            displayName = namesCursor.getString(namesCursor.getColumnIndex(Contacts.DISPLAY_NAME));

                            if (allNames.containsKey(id)) {
                                if (cName != null && !cName.isEmpty() && allNames.get(id) != null && !(allNames.get(id).isEmpty())) {
                                    if (cName.length() > Objects.requireNonNull(allNames.get(id)).length()) {
                                        allNames.remove(id);
                                        allNames.put(id, cName);
                                    }
                                }
                            } else if (cName != null && !cName.isEmpty()) {
                                allNames.put(id, cName);
                            }
                            if (displayName != null && !displayName.isEmpty()) {
                                allContacts.put(id, displayName);
                            }

                            // Same substring test as the first branch, collecting day names seen
                            // inside display names.
                            for (String s : names2check) {
                                try {
                                    if (GreeklishConverter.toGreekBasic(displayName).contains(GreeklishConverter.toGreekBasic(s))) {
                                        boolean add = true;
                                        for (String sl : found) {
                                            if (sl.equals(displayName)) {
                                                add = false;
                                                break;
                                            }
                                        }
                                        if (add) {
                                            found.add(s);
                                        }
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        } while (Objects.requireNonNull(namesCursor).moveToNext());

                        namesCursor.close();

                        // Same duplicate source as before: main entries or holiday data, plus
                        // celebrations and user name days.
                        ArrayList<String> temp = new ArrayList<>();

                        try {
                            for (int i = 0; i < MainActivity.entries.size(); i++) {
                                temp.add(MainActivity.entries.get(i).getName());
                            }
                        } catch (Exception entriesError) {
                            // The holidays are read only when the main entries are unavailable
                            ArrayList<NameDayItem> tempHolidays = new ArrayList<>();
                            final HashMap<String, JSONArray> holidays = CalendarUtils.loadHolidays(act.context);
                            for (final String key : holidays.keySet()) {

                                final JSONArray array = holidays.get(key);
                                for (int index = 0; index < Objects.requireNonNull(array).length(); index++) {
                                    String holidayName = null;
                                    try {
                                        holidayName = array.getString(index);
                                    } catch (JSONException e) {
                                        entriesError.printStackTrace();
                                    }
                                    // Same dd/MM key parsing as in the first branch: the first two
                                    // characters give the day, and the last two minus one give the
                                    // month.
                                    int tDay = Integer.parseInt(key.substring(0, 2));
                                    int tMonth = Integer.parseInt(key.substring(Math.max(key.length() - 2, 0))) - 1;

                                    NameDayItem holidayItem = new NameDayItem(holidayName, tDay, tMonth);
                                    holidayItem.setName(holidayName);
                                    holidayItem.setDay(tDay);
                                    holidayItem.setMonth(tMonth);
                                    tempHolidays.add(holidayItem);
                                }
                            }
                            for (int i = 0; i < tempHolidays.size(); i++) {
                                temp.add(tempHolidays.get(i).getName());
                            }
                        }

                        for (int i = 0; i < celebrations.size(); i++) {
                            temp.add(celebrations.get(i).getName());
                        }

                        for (int i = 0; i < namedays.size(); i++) {
                            temp.add(namedays.get(i).getName());
                        }

                        // Names that occur more than once, kept in duplicateNames only when they
                        // also appear in found.
                        Set<String> duplicates = findDuplicates(temp);

                        for (String s : duplicates) {
                            for (String k : found) {
                                if (s.equals(k)) {
                                    duplicateNames.add(s);
                                }
                            }
                        }

                        // Only contacts with a display name are walked, and each one is appended
                        // to the activity's lists.
                        for (Iterator<Integer> iterator = allContacts.keySet().iterator(); iterator.hasNext(); ) {

                            int cId = iterator.next();
                            String dn = allContacts.get(cId);
                            String cn = allNames.get(cId);

                            act.names.add(dn);

                            act.ids.add(cId);

                            String type = "eorti_type_" + cId;
                            String d = "eorti_d_" + cId;
                            String m = "eorti_m_" + cId;

                            // A fixed custom date decides this contact alone, with the same
                            // defaults as the first branch.
                            if (Objects.requireNonNull(prefs.getString(type, "default")).equals("fixed")) {
                                int fixedDay = prefs.getInt(d, 1);
                                int fixedMonth = prefs.getInt(m, 0);
                                if (fixedMonth == startMonth) {
                                    if (fixedDay == startDay) {
                                        ContactEvent c = new ContactEvent(dn, ContactDateReader.contactPhotoUri(Long.parseLong(String.valueOf(cId))), cId, false);
                                        results.add(c);
                                    }
                                }
                                continue;
                            } else if (Objects.requireNonNull(prefs.getString(type, "default")).equals("moveable")) {

                                // Moveable kinds use the same Easter offsets, undoing each shift
                                // before the next contact.
                                switch (Objects.requireNonNull(prefs.getString("eorti_kin_type_" + cId, "prin"))) {
                                    case "prin":
                                        int diff_num = prefs.getInt("eorti_diff_p_" + cId, 0);
                                        easter.add(Calendar.DATE, -1 * diff_num);
                                        if (easter.get(Calendar.MONTH) == startMonth && easter.get(Calendar.DAY_OF_MONTH) == startDay) {
                                            ContactEvent c = new ContactEvent(dn, ContactDateReader.contactPhotoUri(Long.parseLong(String.valueOf(cId))), cId, false);
                                            results.add(c);
                                        }
                                        easter.add(Calendar.DATE, diff_num);
                                        break;
                                    case "meta":
                                        diff_num = prefs.getInt("eorti_diff_m_" + cId, 0);
                                        easter.add(Calendar.DATE, diff_num);
                                        if (easter.get(Calendar.MONTH) == startMonth && easter.get(Calendar.DAY_OF_MONTH) == startDay) {
                                            ContactEvent c = new ContactEvent(dn, ContactDateReader.contactPhotoUri(Long.parseLong(String.valueOf(cId))), cId, false);
                                            results.add(c);
                                        }
                                        easter.add(Calendar.DATE, -1 * diff_num);
                                        break;
                                    case "g":
                                        if (geogiouMonth == startMonth) {
                                            if (geogiouDay == startDay) {
                                                ContactEvent c = new ContactEvent(dn, ContactDateReader.contactPhotoUri(Long.parseLong(String.valueOf(cId))), cId, false);
                                                results.add(c);
                                            }
                                        }
                                        break;
                                    case "m":
                                        if (markouMonth == startMonth) {
                                            if (markouDay == startDay) {
                                                ContactEvent c = new ContactEvent(dn, ContactDateReader.contactPhotoUri(Long.parseLong(String.valueOf(cId))), cId, false);
                                                results.add(c);
                                            }
                                        }
                                        break;
                                    case "p":
                                        if (Calendar.DECEMBER == startMonth) {
                                            if (decemberSunday == startDay) {
                                                ContactEvent c = new ContactEvent(dn, ContactDateReader.contactPhotoUri(Long.parseLong(String.valueOf(cId))), cId, false);
                                                results.add(c);
                                            }
                                        }
                                        break;
                                    case "agp":
                                        int CM_diff_num = 8 * 7;
                                        easter.add(Calendar.DATE, CM_diff_num);
                                        if (easter.get(Calendar.MONTH) == startMonth && easter.get(Calendar.DAY_OF_MONTH) == startDay) {
                                            ContactEvent c = new ContactEvent(dn, ContactDateReader.contactPhotoUri(Long.parseLong(String.valueOf(cId))), cId, false);
                                            results.add(c);
                                        }
                                        easter.add(Calendar.DATE, -1 * CM_diff_num);
                                        break;
                                }
                                continue;
                            }

                            // A failure while matching one contact only skips that contact
                            try {
                                // abDate2 plays the role that abDate plays in the first branch.
                                boolean abDate2 = false;
                                if (greeklish) {
                                    // Token splitting and comparisons match the greeklish case of
                                    // the first branch.
                                    for (String s : (fullname ? dn : cn).replace("-", " ").replace("(", " ").replace(")", " ").split(" ")) {
                                        for (String s2 : duplicateNames) {
                                            if (GreeklishConverter.toGreek(s).equals(GreeklishConverter.toGreek(s2))) {
                                                abDate2 = true;
                                                break;
                                            }
                                        }
                                        for (String s2 : entriesNames) {
                                            if (GreeklishConverter.toGreekVariant(s).equals(GreeklishConverter.toGreekVariant(s2))) {
                                                ContactEvent c = new ContactEvent(dn, ContactDateReader.contactPhotoUri(Long.parseLong(String.valueOf(cId))), cId, abDate2);
                                                results.add(c);
                                            }
                                        }
                                        for (String s2 : celebrationsNames) {
                                            if (GreeklishConverter.toGreekVariant(s).equals(GreeklishConverter.toGreekVariant(s2))) {
                                                ContactEvent c = new ContactEvent(dn, ContactDateReader.contactPhotoUri(Long.parseLong(String.valueOf(cId))), cId, abDate2);
                                                results.add(c);
                                            }
                                        }
                                    }
                                } else if (!fullname) {
                                    // Given-name tokens; a null cn throws and skips the contact,
                                    // as before.
                                    for (String s : cn.replace("-", " ").replace("(", " ").replace(")", " ").split(" ")) {
                                        for (String s2 : duplicateNames) {
                                            if (GreeklishConverter.toGreekBasic(s).equals(GreeklishConverter.toGreekBasic(s2))) {
                                                abDate2 = true;
                                                break;
                                            }
                                        }
                                        for (String s2 : entriesNames) {
                                            if (GreeklishConverter.toGreekBasic(s).equals(GreeklishConverter.toGreekBasic(s2))) {
                                                ContactEvent c = new ContactEvent(dn, ContactDateReader.contactPhotoUri(Long.parseLong(String.valueOf(cId))), cId, abDate2);
                                                results.add(c);
                                            }
                                        }
                                        for (String s2 : celebrationsNames) {
                                            if (GreeklishConverter.toGreekVariant(s).equals(GreeklishConverter.toGreekVariant(s2))) {
                                                ContactEvent c = new ContactEvent(dn, ContactDateReader.contactPhotoUri(Long.parseLong(String.valueOf(cId))), cId, abDate2);
                                                results.add(c);
                                            }
                                        }
                                    }
                                } else {
                                    // Display-name tokens with the same comparisons as the
                                    // given-name branch.
                                    for (String s : dn.replace("-", " ").replace("(", " ").replace(")", " ").split(" ")) {
                                        for (String s2 : duplicateNames) {
                                            if (GreeklishConverter.toGreekBasic(s).equals(GreeklishConverter.toGreekBasic(s2))) {
                                                abDate2 = true;
                                                break;
                                            }
                                        }
                                        for (String s2 : entriesNames) {
                                            if (GreeklishConverter.toGreekBasic(s).equals(GreeklishConverter.toGreekBasic(s2))) {
                                                ContactEvent c = new ContactEvent(dn, ContactDateReader.contactPhotoUri(Long.parseLong(String.valueOf(cId))), cId, abDate2);
                                                results.add(c);
                                            }
                                        }
                                        for (String s2 : celebrationsNames) {
                                            if (GreeklishConverter.toGreekVariant(s).equals(GreeklishConverter.toGreekVariant(s2))) {
                                                ContactEvent c = new ContactEvent(dn, ContactDateReader.contactPhotoUri(Long.parseLong(String.valueOf(cId))), cId, abDate2);
                                                results.add(c);
                                            }
                                        }
                                    }
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    } else {
                        // The contacts table returned no rows, so nothing is matched and results
                        // stays empty.
                        namesCursor.close();
                    }
                }
            } catch (Exception ignored) {
            }

            // A contact whose name matches several of the day's names is listed once.
            Set<Integer> listed = new HashSet<>();
            // Keeps the first event for each contact id in list order and removes later ones
            // through the iterator; for example, ids 4, 7, 4 leave 4 and 7. The flag of that first
            // event is the one kept.
            for (Iterator<ContactEvent> iterator = results.iterator(); iterator.hasNext(); ) {
                if (!listed.add(iterator.next().getId())) {
                    iterator.remove();
                }
            }

            // Returns the static list itself, which the adapter then wraps.
            return results;
        }

        /**
         * Runs on the main thread with the deduplicated list, and does nothing if the activity is
         * gone.
         */
        @SuppressLint("NotifyDataSetChanged")
        @Override
        protected void onPostExecute(ArrayList<ContactEvent> result) {

            EpafesActivityImer act = activityRef.get();
            if (act == null) {
                return;
            }
            // Replaces the static layoutManager; the recycler below gets a different instance.
            layoutManager = new LinearLayoutManager(act.context);

            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

            if (firstRun) {
                // Applied only on this first build, before the adapter is attached.
                act.recycler.setHasFixedSize(true);
                act.recycler.setNestedScrollingEnabled(false);

                // The adapter wraps result, the static results list, with the activity as its
                // photo listener.
                act.adapter = new EortologioAdapter(result, act.self);
                // Same list as result, so this is the number of contacts listed.
                int numberOfNameDays = results.size();
                act.adapter.setContextProvider(act.self);
                act.progressLayout.setVisibility(View.GONE);
                // Writing the count fires the counter watcher, which switches the header label to
                // the contact wording and sets textChanged.
                act.counterText.setText(String.valueOf(numberOfNameDays));
                layoutManager = new LinearLayoutManager(act.context);
                // Called before the adapter is attached, while no view observes it yet.
                act.adapter.notifyDataSetChanged();

                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

                // The recycler gets its own new manager built from its context, not the static
                // one.
                act.recycler.setLayoutManager(new LinearLayoutManager(act.recycler.getContext()));
                act.recycler.setAdapter(act.adapter);

                act.header.setVisibility(View.VISIBLE);

                // Moves the card to the space view's x and y position. When the move ends, the day
                // label fades in if it is GONE.
                act.card.animate().x(act.spaceLayout.getX()).y(act.spaceLayout.getY())
                        .setListener(new Animator.AnimatorListener() {

                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {

                                // Fades in only a GONE label, from transparent to opaque over 500
                                // ms, and fillAfter keeps the final state.
                                if (act.dayText.getVisibility() == View.GONE) {
                                    act.dayText.setVisibility(View.VISIBLE);
                                    AlphaAnimation anim = new AlphaAnimation(0F, 1F);
                                    act.dayText.startAnimation(anim);
                                    anim.setDuration(500);
                                    anim.setFillAfter(true);
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        }).start();

            }
        }

        /**
         * Shows the progress layout on the main thread before doInBackground runs; onPostExecute
         * hides it again on its first build.
         */
        @Override
        protected void onPreExecute() {
            activityRef.get().progressLayout.setVisibility(View.VISIBLE);
        }

        /**
         * Empty, so progress values have no visible effect.
         */
        @Override
        protected void onProgressUpdate(String... text) {
        }
    }

}
