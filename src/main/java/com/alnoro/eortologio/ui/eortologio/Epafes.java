/*
 * Shows the device's visible contacts with each one's next name day, nearest first, with search, a
 * filter toggle, an optional banner ad and a per-row photo picker. onCreate starts ContactsLoader
 * on the thread pool. Its doInBackground builds name-to-date maps from MainActivity.entries, the
 * user's own events and MainActivity.fragmentItems, then reads the contacts' structured-name rows.
 * It gives each contact one ContactEntry per matched or pinned date, or one "xoris" row, and sorts
 * them. onPostExecute then creates the adapter and applies any query typed while loading. The
 * static preferences, photoSource, photoChanged and selectedPhotoUri are shared with the static
 * loader and the photo actions.
 */
package com.alnoro.eortologio.ui.eortologio;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SearchView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.alnoro.eortologio.R;
import com.alnoro.eortologio.WidgetProviderList;
import com.alnoro.eortologio.ContactDateReader;
import com.alnoro.eortologio.MainActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.calendar.CalendarUtils;
import app.calendar.CircleCropTransformation;
import app.calendar.EasterUtils;
import app.calendar.GreeklishConverter;
import app.calendar.SpacingItemDecoration;
import app.calendar.ThemeHelper;

import ads.AdRequest;
import ads.AdSize;
import ads.AdView;

import app.data.Feast;
import app.data.NameDayItem;

import androidx.appcompat.app.AppCompatActivity;

import androidx.core.app.NavUtils;

/**
 * Acts as its adapter's ImageLoader and ContextProvider, so tapping a row's photo comes back to
 * loadImage here.
 */
public class Epafes
        extends AppCompatActivity
        implements EortologioSearchAdapter.ImageLoader,
        EortologioSearchAdapter.ContextProvider {

    SearchView searchView;
    /**
     * Last text typed into the search box; it is kept even when no adapter exists yet, so
     * onPostExecute can apply it once loading ends.
     */
    String searchQuery;
    /**
     * Static, so the value outlives this instance; set to true by each of the three photo actions.
     */
    public static boolean photoChanged = false;

    /**
     * Time of the last onPause, in epoch milliseconds, also written to "protectAds".
     */
    Long mlastPauseTime = 0L;
    Context context;
    Epafes activity;
    private RecyclerView recyclerView;

    public static Uri selectedPhotoUri;

    public LinearLayoutManager layoutManager;

    /**
     * Replaced as a whole by onPostExecute with the sorted loader result.
     */
    ArrayList<ContactEntry> items = new ArrayList<>();
    /**
     * Filled by the loader in step with ids, so a display name and its contact id share an index.
     */
    List<String> names = new ArrayList<>();
    List<Integer> ids = new ArrayList<>();
    /**
     * The row image that the last photo action targets; onActivityResult draws the gallery pick
     * into it, so it must be set before the picker starts.
     */
    ImageView photoView;
    RelativeLayout progressLayout;
    public EortologioSearchAdapter adapter;
    /**
     * Static so that the static ContactsLoader can read settings without holding the activity; it
     * is set at the start of onCreate.
     */
    static SharedPreferences preferences;

    /**
     * -1 until a photo action runs, then 1 for gallery, 2 for contact photo and 3 for no photo.
     */
    static int photoSource = -1;

    @Override
    public void onBackPressed() {
        // Back goes up to the parent activity rather than only finishing this one.
        NavUtils.navigateUpFromSameTask(this);
    }

    private void addBannerAd() {
        FrameLayout adContainerView = findViewById(R.id.adView);

        // The banner of an earlier resume is removed, so only one is shown.
        adContainerView.removeAllViews();
        // A new AdView each time; requestAdLoad uses this field, so it must run after this method.
        adView = new AdView(this);

        if (CalendarUtils.isDebuggable(this))
            adView.setAdUnitId("ca-app-pub-3940256099942544/6300978111"); // AdMob test banner
        else adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"); // banner ad unit
        adContainerView.addView(adView);
    }

    /**
     * Null until addBannerAd runs, which happens only when ads are shown.
     */
    private AdView adView;

    private void requestAdLoad()
    {
        // Called only right after addBannerAd, so adView is the banner just added.
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    public AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // Width in density-independent pixels; for example, 1080 pixels at density 2.75 gives 392
        // after the cast truncates 392.7.
        int adWidth = (int) (outMetrics.widthPixels / outMetrics.density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    public Context getContext() {
        // Provides this activity as the adapter's Context.
        return this;
    }

    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate because ThemeHelper and the loader may need the settings.
        preferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this);
        // The theme is applied before super.onCreate and setContentView, so the inflated views use
        // it.
        ThemeHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epafes);
        context = this;
        activity = this;
        
        recyclerView =findViewById(R.id.recyclereortes);
        progressLayout =findViewById(R.id.rel1prog);
        this.setTitle(getResources().getString(R.string.contacts));
        // Item spacing of 0 dp below and 12 dp above each row, converted to pixels for this
        // screen.
        int bottomSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics());
        int topSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        recyclerView.addItemDecoration(new SpacingItemDecoration(bottomSpacing, topSpacing));
        if (getResources().getBoolean(R.bool.portrait_only)) this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The loader clears the list's adapter in its constructor, and the progress layout stays
        // visible until onPostExecute hides it.
        ContactsLoader contactsLoader= new ContactsLoader (Epafes.this);
        contactsLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_epafes, menu);

        MenuItem menuItem = menu.findItem(R.id.action_filter);
        Drawable menuIcon = menuItem.getIcon();
        // mutate gives this icon its own drawable state, so the white tint does not spread to
        // other uses of the same drawable.
        menuIcon.mutate().setColorFilter(Color.argb(255, 255, 255, 255), PorterDuff.Mode.SRC_IN);
        menuItem.setIcon(menuIcon);

        SearchManager searchManager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        // Fails at once with a clear exception if the search service is missing, instead of later
        // on the next line.
        Objects.requireNonNull(searchManager);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Before the loader sets the adapter, the query is applied by onPostExecute.
                if (adapter != null) {
                    adapter.getFilter().filter(query);
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                searchQuery = newText;
                try {
                    // Before the loader has set the adapter this call throws, and the catch drops
                    // it; searchQuery still holds the text for onPostExecute.
                    adapter.getFilter().filter(searchQuery);
                } catch (Exception ignored) {
                }
                return false;
            }

        });
        // The check mark mirrors "filter_without", which defaults to true.
        menu.findItem(R.id.filter).setChecked(preferences.getBoolean("filter_without", true));
        searchView.setMaxWidth(android.R.attr.width);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.filter) {
            SharedPreferences.Editor editor= preferences.edit();
            // Toggles both the check mark and the stored setting, so they stay in agreement.
            if (item.isChecked())
            {
                item.setChecked(false);
                editor.putBoolean("filter_without", false);
            }
            else {
                item.setChecked(true);
                editor.putBoolean("filter_without", true);
            }
            editor.apply();
            // Before the loader sets the adapter, the new setting is applied by onPostExecute.
            if (adapter != null) {
                // Re-runs the filter with an empty query so the list reflects the new setting; any
                // text in the search box is not reapplied here.
                adapter.getFilter().filter("");
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The pause time is saved under "protectAds" for code that reads it outside this activity.
        mlastPauseTime= Calendar.getInstance().getTimeInMillis();
        SharedPreferences.Editor editor =PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putLong("protectAds", mlastPauseTime);
        editor.apply();
        // An explicit intent to WidgetProviderList, so the list widget refreshes after leaving
        // this screen.
        Intent intent = new Intent("com.alnoro.imerologion.widgets.update");
        intent.setClass(this, WidgetProviderList.class);
        sendBroadcast(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Ads are skipped when "unlocked" is set or while "ad_free" holds a time still in the
        // future.
        boolean unlocked = preferences.getBoolean("unlocked", false);
        if (!unlocked) {
            Calendar calendar = Calendar.getInstance();
            long freeTillTime = preferences.getLong("ad_free", 0);
            // True when the ad-free time has passed; the default of 0 means a user who never
            // earned ad-free time sees ads.
            boolean viewads = freeTillTime - calendar.getTimeInMillis() <= 0;
            if (viewads) {
                // A banner is added and loaded only with a network, and addBannerAd must come
                // first since it creates adView.
                if (CalendarUtils.isNetworkAvailable(this)) {
                    addBannerAd();
                    requestAdLoad();
                }
            }
        }
    }

    // Handles the choice made in the photo source dialog.
    private void onPhotoActionSelected(ImageView imageview, String contactId, DialogInterface dialog, int option) {
        // The option numbers follow the order of the items built in loadImage: 0 is gallery, 1 is
        // contact photo, 2 is no photo.
        switch (option) {
            case 0:
                pickImageFromGallery(imageview);
                break;
            case 1:
                setContactPhoto(imageview, contactId);
                break;
            case 2:
                setDefaultPhoto(imageview);
                break;
        }
    }

    @Override
    public void loadImage(final ImageView imageview, final String contactId) {

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.select_action));

        // The item order here fixes the option numbers that onPhotoActionSelected switches on.
        builder.setItems(new String[]{getString(R.string.select_photo_from_gallery), getString(R.string.contact_photo), getString(R.string.no_photo)},
                (dialog, option) -> onPhotoActionSelected(imageview, contactId, dialog, option));
        builder.show();

    }

    /**
     * Loads and matches contacts off the main thread; it holds the activity weakly, so a destroyed
     * activity is not kept alive and its result is dropped.
     */
    public static class ContactsLoader extends AsyncTask<Integer, String, ArrayList<ContactEntry>> {

        private final WeakReference<Epafes> activityRef;

        public ContactsLoader(Epafes activity) {
            this.activityRef = new WeakReference<>(activity);
            // Clears any earlier adapter so the list shows nothing until onPostExecute attaches
            // the new one.
            activityRef.get().recyclerView.setAdapter(null);
        }

        /**
         * Orders by name; if either name is null the two count as equal.
         */
        private static int compareNameDayKeys(NameDayItem a, NameDayItem b) {
            if (a.getName() == null || b.getName() == null)
                return 0;
            else return a.getName().compareTo(b.getName());
        }

        private static int compareFeastKeys(Feast a, Feast b) {
            if (a.getName() == null || b.getName() == null)
                return 0;
            else
                return a.getName().compareTo(b.getName());
        }

        private static int compareNameDayKeys2(NameDayItem a, NameDayItem b) {
            if (a.getName() == null || b.getName() == null)
                return 0;
            else return a.getName().compareTo(b.getName());
        }

        private static int compareFeastKeys2(Feast a, Feast b) {
            if (a.getName() == null || b.getName() == null)
                return 0;
            else return a.getName().compareTo(b.getName());
        }

        /**
         * Orders rows by days until the name day, then month, then numeric contact id. For
         * example, rows 3 and 10 days away sort 3 first, and "xoris" rows with Integer.MAX_VALUE
         * go last.
         */
        private static int customCompare(ContactEntry a, ContactEntry b) {
            // getDay counts the days from today to the name day, so the nearest name days come first.
            int day1 = Integer.valueOf(a.getDay()).compareTo(Integer.valueOf(b.getDay()));
            if (day1 != 0) return day1;
            int month1 = Integer.valueOf(a.getMonth()).compareTo(Integer.valueOf(b.getMonth()));
            if (month1 != 0) return month1;
            // Compares ids as numbers, so contact 9 comes before contact 10, which a string
            // compare would reverse.
            int id1 = Integer.valueOf(Integer.parseInt(a.getContactId())).compareTo(Integer.valueOf(Integer.parseInt(b.getContactId())));
            if (id1 != 0) return id1;
            return 0;
        }

        @Override
        protected ArrayList<ContactEntry> doInBackground(Integer... params) {
            Epafes act = activityRef.get();
            ArrayList<ContactEntry> result = new ArrayList<>();
            // With the activity gone, an empty list is returned, and onPostExecute also stops
            // early.
            if (act == null) {
                return result;
            }

            // Name days are counted from today on, so each one is shown at its next date.
            Calendar now = Calendar.getInstance();
            // Today at midnight, so a name day falling today is not "before" start and counts with
            // 0 days to go.
            Calendar start = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));

            // "fullname" matches the display name instead of the given name; "greeklish" picks the
            // variant key instead of the basic one.
            boolean fullname = preferences.getBoolean("fullname", false);
            boolean greeklish = preferences.getBoolean("greeklish", false);

            try {
                // The year's names (data and the user's own, zero-based months) and the movable
                // feasts, each keyed by its converted form and its next date.
                List<NameDayItem> namedays = new ArrayList<>(MainActivity.entries);
                // A copy, so adding the user's events leaves MainActivity.entries unchanged.
                namedays.addAll(EortologioFragment.getAllUserEvents(act.context));

                // One date list per key; several entries with the same converted name add several
                // dates under that key.
                Map<String, List<Calendar>> basicDates = new HashMap<>();
                Map<String, List<Calendar>> variantDates = new HashMap<>();
                Map<String, List<Calendar>> feastDates = new HashMap<>();
                for (NameDayItem n : namedays) {
                    // Entries without a name are skipped, since they could not be converted into a
                    // key.
                    if (n.getName() != null) {
                        Calendar date = nextDate(start, n.getDay(), n.getMonth());
                        addDate(basicDates, GreeklishConverter.toGreekBasic(n.getName()), date);
                        addDate(variantDates, GreeklishConverter.toGreekVariant(n.getName()), date);
                    }
                }
                for (Feast f : MainActivity.fragmentItems) {
                    // Feasts are keyed only by their variant form, and their dates come from the
                    // offset rules in feastDate.
                    addDate(feastDates, GreeklishConverter.toGreekVariant(f.getName()), nextFeastDate(start, f.getDayOffset()));
                }

                // Visible structured-name rows, as in EpafesActivityImer: the display name and the
                // longest given name of each contact.
                String[] projection = new String[]{Data.IN_VISIBLE_GROUP, Data.CONTACT_ID, StructuredName.GIVEN_NAME, StructuredName.DISPLAY_NAME};
                // Only structured-name rows in visible groups; the two selection arguments fill
                // the placeholder with that MIME type.
                String selection = Data.MIMETYPE + " = ? AND " + Data.IN_VISIBLE_GROUP + " = 1";
                Cursor cursor = act.context.getContentResolver().query(Data.CONTENT_URI, projection, selection,
                        new String[]{StructuredName.CONTENT_ITEM_TYPE}, StructuredName.GIVEN_NAME);
                Map<Integer, String> allContacts = new HashMap<>();
                Map<Integer, String> allNames = new HashMap<>();
                while (cursor.moveToNext()) {
                    int id = Integer.parseInt(cursor.getString(cursor.getColumnIndex(StructuredName.CONTACT_ID)));
                    String cName = cursor.getString(cursor.getColumnIndex(StructuredName.GIVEN_NAME));
                    String displayName = cursor.getString(cursor.getColumnIndex(StructuredName.DISPLAY_NAME));
                    // A contact may have several name rows; the longest non-empty given name is
                    // kept, for example "Konstantinos" over "Kostas".
                    if (cName != null && !cName.isEmpty() && (allNames.get(id) == null || cName.length() > allNames.get(id).length())) {
                        allNames.put(id, cName);
                    }
                    if (displayName != null && !displayName.isEmpty()) {
                        // A later non-empty display name for the same contact replaces the earlier
                        // one.
                        allContacts.put(id, displayName);
                    }
                }
                cursor.close();

                // Only contacts with a non-empty display name get rows; the map's order does not
                // matter because the result is sorted at the end.
                for (int cId : allContacts.keySet()) {
                    String dn = allContacts.get(cId);
                    String cn = allNames.get(cId);
                    act.names.add(dn);
                    act.ids.add(cId);
                    // The photo Uri is built from the id alone, so it is passed whether or not the
                    // contact has a photo.
                    Uri photo = ContactDateReader.contactPhotoUri((long) cId);

                    List<Calendar> dates = new ArrayList<>();
                    // A per-contact rule stored under "eorti_type_" plus the id; "default" means
                    // the name is matched instead.
                    String type = preferences.getString("eorti_type_" + cId, "default");
                    // A contact's own rule replaces name matching, as in EpafesActivityImer.
                    boolean pinned = "fixed".equals(type) || "moveable".equals(type);
                    if ("fixed".equals(type)) {
                        // Fixed date with a zero-based month; the defaults give 1 January.
                        dates.add(nextDate(start, preferences.getInt("eorti_d_" + cId, 1), preferences.getInt("eorti_m_" + cId, 0)));
                    } else if ("moveable".equals(type)) {
                        // The rules as Feast offsets: days before Easter, or a marker.
                        int offset;
                        switch (preferences.getString("eorti_kin_type_" + cId, "prin")) {
                            case "meta":
                                // Negated, so feastDate's Easter minus offset lands after Easter;
                                // for example, 7 becomes -7, a week after Easter.
                                offset = -preferences.getInt("eorti_diff_m_" + cId, 0);
                                break;
                            case "g":
                                offset = 700;
                                break;
                            case "m":
                                offset = 800;
                                break;
                            case "p":
                                offset = 500;
                                break;
                            case "agp":
                                // Minus 56, so the date is 56 days after Easter.
                                offset = -8 * 7;
                                break;
                            default:
                                // Any other kind, "prin" included, counts "eorti_diff_p_" days
                                // before Easter.
                                offset = preferences.getInt("eorti_diff_p_" + cId, 0);
                        }
                        dates.add(nextFeastDate(start, offset));
                    } else {
                        // Matches on the display name or the longest given name, depending on
                        // "fullname"; with no name there are no dates, giving a "xoris" row.
                        String matched = fullname ? dn : cn;
                        if (matched != null) {
                            // Hyphens and brackets become spaces, so "Maria-Eleni (Lena)" is tried
                            // as Maria, Eleni and Lena separately.
                            for (String s : matched.replace("-", " ").replace("(", " ").replace(")", " ").split(" ")) {
                                if (greeklish) {
                                    addDates(dates, variantDates.get(GreeklishConverter.toGreekVariant(s)));
                                } else {
                                    addDates(dates, basicDates.get(GreeklishConverter.toGreekBasic(s)));
                                }
                                // Movable feasts are checked for every token whichever key form
                                // the name days use.
                                addDates(dates, feastDates.get(GreeklishConverter.toGreekVariant(s)));
                            }
                        }
                    }

                    if (dates.isEmpty()) {
                        // One placeholder row with no weekday, no day and Integer.MAX_VALUE days,
                        // which sorts it after every dated row.
                        result.add(new ContactEntry(cId, String.valueOf(cId), dn, photo, "xoris", "", Integer.MAX_VALUE, -1, 0, false));
                    }
                    for (Calendar date : dates) {
                        // One row per distinct date, holding the weekday name, day of month, days
                        // from today, zero-based month, year and whether it came from the
                        // contact's own rule.
                        result.add(new ContactEntry(cId, String.valueOf(cId), dn, photo,
                                CalendarUtils.getWeekdayNameCaps(date.get(Calendar.DAY_OF_WEEK), act.context),
                                String.valueOf(date.get(Calendar.DAY_OF_MONTH)), (int) CalendarUtils.daysBetween(start, date),
                                date.get(Calendar.MONTH), date.get(Calendar.YEAR), pinned));
                    }
                }
            } catch (Exception ignored) {
            }

            // Also sorts rows gathered before an exception, so a failure partway still shows what
            // was read.
            Collections.sort(result, (a, b) -> customCompare(a, b));
            return result;
        }

        @Override
        protected void onPostExecute(ArrayList<ContactEntry> result) {
            Epafes act = activityRef.get();
            if (act == null) {
                return;
            }
            // Runs on the main thread, so the list views can be changed here.
            act.items = result;
            act.adapter = new EortologioSearchAdapter(result, act);
            act.adapter.setContextProvider(act);
            act.layoutManager = new LinearLayoutManager(act.context);
            act.layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            act.recyclerView.setLayoutManager(act.layoutManager);
            act.recyclerView.setAdapter(act.adapter);
            // Hides the progress layout only once the adapter is attached.
            act.progressLayout.setVisibility(View.GONE);
            // A query typed while loading is applied now; the empty query also drops the "xoris"
            // rows when filter_without is off.
            act.adapter.getFilter().filter(act.searchQuery == null ? "" : act.searchQuery);
        }

        /**
         * Creates the key's list on first use, then appends.
         */
        private static void addDate(Map<String, List<Calendar>> map, String key, Calendar date) {
            List<Calendar> dates = map.get(key);
            if (dates == null) {
                dates = new ArrayList<>();
                map.put(key, dates);
            }
            dates.add(date);
        }

        /**
         * Adds the dates not yet in the list, so a contact gets one row per date.
         */
        private static void addDates(List<Calendar> dates, List<Calendar> more) {
            // A missing key gives null, which adds nothing.
            if (more != null) {
                for (Calendar date : more) {
                    // Calendar equality, so the same day found through two tokens or through both
                    // name days and feasts gives one row, not two.
                    if (!dates.contains(date)) {
                        dates.add(date);
                    }
                }
            }
        }

        /**
         * The next date, from start on, with this day and zero-based month.
         */
        private static Calendar nextDate(Calendar start, int day, int month) {
            // If this year's date has passed it moves to next year: on 15 March, 7 January gives
            // next year's. The calendar is lenient, so 29 February in a non-leap year becomes 1
            // March.
            Calendar date = new GregorianCalendar(start.get(Calendar.YEAR), month, day);
            if (date.before(start)) {
                date = new GregorianCalendar(start.get(Calendar.YEAR) + 1, month, day);
            }
            return date;
        }

        /**
         * The next date, from start on, of a movable name day given as a Feast offset.
         */
        private static Calendar nextFeastDate(Calendar start, int offset) {
            // Next year's feast date is used when this year's falls before today.
            Calendar date = feastDate(start.get(Calendar.YEAR), offset);
            if (date.before(start)) {
                date = feastDate(start.get(Calendar.YEAR) + 1, offset);
            }
            return date;
        }

        /**
         * A Feast offset counts days before Easter; 500 and 600 are the Sundays of 11-17 December
         * and 13-19 February; 700 and 800 are 23 and 25 April, moved to the first and second day
         * after Easter when they do not fall after it.
         */
        private static Calendar feastDate(int year, int offset) {
            // Easter is rebuilt at midnight from month and day, so comparisons with midnight dates
            // are exact.
            Calendar e = EasterUtils.computeEaster(year, 2);
            Calendar easter = new GregorianCalendar(year, e.get(Calendar.MONTH), e.get(Calendar.DAY_OF_MONTH));
            Calendar date;
            if (offset == 500 || offset == 600) {
                date = (offset == 500) ? new GregorianCalendar(year, Calendar.DECEMBER, 11) : new GregorianCalendar(year, Calendar.FEBRUARY, 13);
                // Steps forward to the first Sunday on or after the fixed day; if 11 December is a
                // Wednesday the result is 15 December.
                while (date.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
                    date.add(Calendar.DATE, 1);
                }
            } else if (offset == 700 || offset == 800) {
                date = new GregorianCalendar(year, Calendar.APRIL, (offset == 700) ? 23 : 25);
                // With Easter on 20 April, 23 April stays. If Easter is 1 May, it becomes 2 May,
                // and 800 becomes 3 May.
                if (!date.after(easter)) {
                    date = easter;
                    date.add(Calendar.DATE, (offset == 700) ? 1 : 2);
                }
            } else {
                date = easter;
                // Positive offsets go back from Easter and negative ones forward; 49 gives 49 days
                // before Easter.
                date.add(Calendar.DATE, -offset);
            }
            return date;
        }

    }

    public void pickImageFromGallery(ImageView imageview) {
        photoSource = 1;
        photoView = imageview;

        // Create the ACTION_OPEN_DOCUMENT intent with the image MIME type
        Intent pickIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        pickIntent.setType("image/*");

        // Let the user choose only images, with read access to the chosen document.
        pickIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        // Request code 1 is the one onActivityResult checks before showing the chosen image.
        startActivityForResult(pickIntent, 1);
    }

    public void setContactPhoto(ImageView imageView, String id) {

        photoChanged = true;
        photoSource = 2;
        photoView = imageView;
        Uri contactPhotoUri = null;
        try{
            // A non-numeric id leaves the Uri null, so only the avatar placeholder is shown.
            long contactId = Long.parseLong(id);
            contactPhotoUri = ContactDateReader.contactPhotoUri(contactId);}
        catch (Exception ignored ){}
        Picasso.get().load(contactPhotoUri)
                .fit()
                .centerCrop()
                .placeholder(R.drawable.avatar)
                .transform(new CircleCropTransformation())
                .into(photoView);
        // The chosen Uri is left in the static field, where other code can read it after the
        // dialog.
        selectedPhotoUri = contactPhotoUri;
    }

    public void setDefaultPhoto(ImageView imageView) {

        photoChanged = true;
        photoSource = 3;
        photoView = imageView;
        Uri contactPhotoUri = null;
        // A null Uri here means the avatar placeholder shows as the photo.
        Picasso.get().load(contactPhotoUri)
                .fit()
                .centerCrop()
                .placeholder(R.drawable.avatar)
                .transform(new CircleCropTransformation())
                .into(photoView);
        // Null, so code reading selectedPhotoUri sees that no photo was chosen.
        selectedPhotoUri = contactPhotoUri;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a completed pick with request code 1 and result data changes the photo; a cancelled
        // pick leaves everything as it was.
        if ((resultCode == RESULT_OK) && (requestCode == 1) && (data != null)) {
            // This photo was retrieved from the Gallery
            photoChanged = true;
            Uri selectedImage = data.getData();
            // Stored before loading, so a failure in the try block still leaves the chosen Uri
            // recorded.
            selectedPhotoUri = selectedImage;
            try {
                Picasso.get().load(selectedImage)
                        .fit()
                        .centerCrop()
                        .placeholder(R.drawable.avatar)
                        .transform(new CircleCropTransformation())
                        .into(photoView);
                // The read grant is kept, so the saved photo_uri_ still opens after a restart.
                getContentResolver().takePersistableUriPermission(selectedImage, Intent.FLAG_GRANT_READ_URI_PERMISSION);

            } catch (Exception ignored) {
            }

        }

    }


}
