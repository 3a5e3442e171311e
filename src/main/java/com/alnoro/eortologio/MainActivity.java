/*
 * Hosts the bottom-navigation tabs and loads the shared data they read into public static fields.
 * onCreate fills these fields before inflating the layout, including name-day entries parsed from
 * the holiday map. It then links the navigation controller to the action bar and the bottom bar.
 * On each resume, unless "unlocked" is stored, a BillingHelper checks purchases, and
 * UnlockListener shows a banner depending on what it finds and on the "ad_free" end time written
 * by the billing screen. Badge counter tasks also run for today's date. onPause saves the pause
 * time that onResume compares with the clock, and asks both widget providers to refresh.
 */
package com.alnoro.eortologio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;

import com.android.billingclient.api.Purchase;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.alnoro.eortologio.ui.eortologio.EortologioFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;

import ads.AdRequest;
import ads.AdSize;
import ads.AdView;
import ads.MobileAds;

import anniversary.AnniversaryRecord;

import androidx.appcompat.app.AppCompatActivity;

import birthday.BirthdayLoader;

import app.data.DatabaseHelper;
import app.data.Feast;
import app.data.NameDayItem;

import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import app.calendar.CalendarUtils;
import app.calendar.PreferenceDatabase;
import app.calendar.ThemeHelper;

public class MainActivity extends AppCompatActivity {
    /**
     * Static so other classes can reach the bottom bar; it is assigned in onCreate.
     */
    static BottomNavigationView bottomNav;
    private AdView adView;
    BillingHelper purchaseChecker;
    FrameLayout adContainer;
    public static DatabaseHelper dataLoader;
    Context context;
    public static PreferenceDatabase store;
    /**
     * Milliseconds of the last pause; saved as "protectAds" and read back on resume.
     */
    Long lastPausedTime = 0L;
    /**
     * Keyed by a date string whose first two characters are the day and whose last two are the
     * month.
     */
    public static HashMap<String, JSONArray> dateEntries;
    public static Boolean landscapeEnabled = false;
    public static BirthdayLoader birthdayStore;
    public static AnniversaryRecord anniversaryStore;
    public static SharedPreferences prefs;
    /**
     * Set only in the MobileAds initialization callback; while it stays false, later purchase
     * checks on this instance initialize again.
     */
    boolean adShown = false;
    public static List<NameDayItem> entries;
    public static List<Feast> fragmentItems;


    /**
     * Flattens the action bar only on the name-days tab; every other destination gets an elevation
     * of 12.
     */
    private void updateActionBarElevation(NavController navController, NavDestination navDestination, Bundle args) {
        if (navDestination.getId() == R.id.navigation_namedays) {
            Objects.requireNonNull(getSupportActionBar()).setElevation(0f);
        } else {
            Objects.requireNonNull(getSupportActionBar()).setElevation(12f);
        }
    }

    /**
     * Debuggable builds use a different ad unit id from release builds. The view is added to the
     * container before any ad loads into it.
     */
    private void createAdView() {
        adView = new AdView(this);
        if (CalendarUtils.isDebuggable(this)) {
            adView.setAdUnitId("ca-app-pub-3940256099942544/6300978111");
        } else {
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        }
        adContainer.addView(adView);
    }

    private void loadBannerAd() {
        // Request a banner sized to the screen width.
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = computeAdSize();
        adView.setAdSize(adSize);
        // Start loading the ad.
        adView.loadAd(adRequest);
    }

    /**
     * computeAdSize()
     *
     * @return size based on the selected display
     */
    public AdSize computeAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts physical pixels to density-independent pixels: for example, 1080 px at density
        // 2.75 gives 392.7, which the int cast truncates to 392.
        int adWidth = (int) (widthPixels / density);

        // Returns the ad size for the width in device-independent pixels
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    public void setActionBarTitle(String title) {
        Objects.requireNonNull(getSupportActionBar()).setTitle(title);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each of the three handled request codes rebuilds the activity through recreate(); any
        // other code gets only the super call.
        if (requestCode == 100) {
            recreate();
        } else if (requestCode == 200) {
            recreate();
        } else if (requestCode == 300) {
            recreate();
        }
    }

    @Override
    public void onBackPressed() {
        // Ends the activity directly instead of going back through the navigation stack.
        finish();
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies to everything inflated afterwards.
        ThemeHelper.applyTheme(this);
        if (CalendarUtils.isNetworkAvailable(this)) {
            super.onCreate(savedInstanceState != null ? savedInstanceState.getBundle("ca-app-pub-0000000000000000~0000000000") : null);
        } else {
            super.onCreate(savedInstanceState);
        }
        // The shared data is loaded before the layout: the <fragment> tag creates the first tab,
        // whose background load reads it, while setContentView runs.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        birthdayStore = new BirthdayLoader(this);
        anniversaryStore = new AnniversaryRecord(this);

        dataLoader = new DatabaseHelper(this);
        store = new PreferenceDatabase(this);

        // Builds the list of feasts
        fragmentItems = EortologioFragment.buildCelebrationList();


        // Loads Holidays Entries
        entries = new ArrayList<>();
        // Each key maps to a JSON array of names for that date, and every name becomes one
        // NameDayItem in entries.
        dateEntries = CalendarUtils.loadHolidays(this);


        for (String key : dateEntries.keySet()) {
            JSONArray values = dateEntries.get(key);
            for (int i = 0; i < Objects.requireNonNull(values).length(); i++) {
                String name = null;
                // On a JSON error the name stays null, and the item is still added with that null
                // name.
                try {
                    name = values.getString(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                int dayEntry = Integer.parseInt(key.substring(0, 2));
                // The month is the key's last two characters minus one, so it is zero-based: a key
                // starting "15" and ending "08" gives day 15, month 7.
                int monthEntry = Integer.parseInt(key.substring(Math.max(key.length() - 2, 0))) - 1;

                NameDayItem item = new NameDayItem(name, dayEntry, monthEntry);
                // Sets the value of the retrieved JSON Array
                item.setName(name);
                item.setDay(dayEntry);
                item.setMonth(monthEntry);

                entries.add(item);
            }
        }

        setContentView(R.layout.activity_main);

        adContainer = findViewById(R.id.adView);
        BottomNavigationView navView = findViewById(R.id.nav_view);
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(
                R.id.navigation_namedays, R.id.navigation_birthday, R.id.navigation_anniv, R.id.navigation_holidays, R.id.navigation_international)
                .build();
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        // Assigns the static bottomNav and links it to the nav controller in the same call.
        NavigationUI.setupWithNavController(bottomNav = navView, navController);

        navController.addOnDestinationChangedListener(this::updateActionBarElevation);

        // The portrait_only resource decides whether rotation is locked; landscapeEnabled records
        // that result for other classes to read.
        if (this.getResources().getBoolean(R.bool.portrait_only)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            landscapeEnabled = false;
        } else {
            landscapeEnabled = true;
        }

        context = this;

        ConstraintLayout layout = findViewById(R.id.container);


        Calendar c = Calendar.getInstance();
        // The title is the current month's name followed by the year.
        setActionBarTitle(CalendarUtils.getMonthName(c.get(Calendar.MONTH), this) + " " + c.get(Calendar.YEAR));


    }

    @Override
    protected void onPause() {
        super.onPause();
        Calendar cal = Calendar.getInstance();
        // Saved so that onResume can detect a clock set earlier than this moment.
        lastPausedTime = cal.getTimeInMillis();
        // Αποθήκευση της τιμής της εφαρμογής στις ρυθμίσεις
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = defaultPrefs.edit();
        editor.putLong("protectAds", lastPausedTime);
        editor.apply();

        // The same update action is sent explicitly to each of the two widget provider classes, so
        // both widgets refresh when the app leaves the foreground.
        Intent intentUpdate = new Intent("com.alnoro.imerologion.widgets.update");
        // Broadcast the Intent to all of the Widget Provider instances
        intentUpdate.setClass(this, WidgetProviderList.class);
        this.sendBroadcast(intentUpdate);
        Intent intentUpdateClock = new Intent("com.alnoro.imerologion.widgets.update");

        intentUpdateClock.setClass(this, WidgetProviderToday.class);
        this.sendBroadcast(intentUpdateClock);


    }


    @Override
    protected void onResume() {
        super.onResume();

        //Ενεργοποίηση Advertisement Support
        Calendar c = Calendar.getInstance();
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Skipped entirely once "unlocked" is stored. Otherwise a new BillingHelper is created on
        // every resume, and its UnlockListener decides about ads.
        if (!defaultPrefs.getBoolean("unlocked", false)) {
            purchaseChecker = new BillingHelper(this, new UnlockListener());
            lastPausedTime = defaultPrefs.getLong("protectAds", 0);

            // The clock is earlier than the last pause: the ad-free time is dropped
            if (c.getTimeInMillis() < lastPausedTime) {
                SharedPreferences.Editor editor = defaultPrefs.edit();
                // Zeroing "ad_free" ends any rewarded time at once, and a banner is created if the
                // network is available.
                editor.putLong("ad_free", 0);
                editor.apply();
                if (CalendarUtils.isNetworkAvailable(this)) {
                    createAdView();
                    loadBannerAd();
                }

            }
        }
        // The "counters" setting defaults to true; each task receives today's day, zero-based
        // month and year.
        if (defaultPrefs.getBoolean("counters", true)) {
            // Ενημέρωση αριθμού νέων εορτασμών
            // Calendar instance
            c = Calendar.getInstance();
            int today_day = c.get(Calendar.DAY_OF_MONTH);
            int today_month = c.get(Calendar.MONTH);
            int today_year = c.get(Calendar.YEAR);

            new FeastBadgeHelper.NamedayCountTask(context).execute(today_day, today_month, today_year);
            new FeastBadgeHelper.BirthdayCountTask(context).execute(today_day, today_month, today_year);
            new FeastBadgeHelper.AnniversaryCountTask(context).execute(today_day, today_month, today_year);
            new FeastBadgeHelper.HolidayCountTask(context).execute(today_day, today_month, today_year);
            new FeastBadgeHelper.InternationalCountTask(context).execute(today_day, today_month, today_year);
        }


    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle adViewState = new Bundle();
        // Saves an empty bundle under the key that onCreate reads back when the network is
        // available.
        outState.putBundle("ca-app-pub-0000000000000000~0000000000", adViewState);

    }


    /**
     * Receives BillingHelper's callbacks; onBillingReady asks for the purchases, which then arrive
     * in onPurchasesLoaded.
     */
    public class UnlockListener implements BillingHelper.PurchaseListener {

        @Override
        public void onPurchasesLoaded(List<Purchase> unlockPurchases) {
            SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
            SharedPreferences.Editor editor = defaultPrefs.edit();
            // Any unlock purchase stores "unlocked" and hides the remove-ads item. The preference
            // is applied before the menu lookup, so it is kept even when that lookup throws.
            if (unlockPurchases.size() > 0) {
                editor.putBoolean("unlocked", true);
                editor.apply();
                MenuItem yourMenuItem;
                try {
                    yourMenuItem = EortologioFragment.optionsMenu.findItem(R.id.remove_ads);
                    yourMenuItem.setVisible(false);
                } catch (Exception e) {
                    // Nothing
                }
            } else {
                // MobileAds is initialized only while adShown is false and the network is
                // available.
                if (!adShown) {
                    if (CalendarUtils.isNetworkAvailable(MainActivity.this)) {
                        MobileAds.initialize(MainActivity.this, result -> {
                            adShown = true;
                        });
                    }
                }
                Calendar c = Calendar.getInstance();
                long diff = defaultPrefs.getLong("ad_free", 0) - c.getTimeInMillis();
                // A banner appears only when the ad-free time has run out; with nothing stored, 0
                // minus now gives a negative diff.
                if (diff <= 0) {
                    if (CalendarUtils.isNetworkAvailable(MainActivity.this)) {
                        createAdView();
                        loadBannerAd();
                    }
                }
                // No purchase found: the stored flag is reset to false and the remove-ads item is
                // shown again.
                editor.putBoolean("unlocked", false);
                editor.apply();
                MenuItem yourMenuItem;
                try {
                    yourMenuItem = EortologioFragment.optionsMenu.findItem(R.id.remove_ads);
                    yourMenuItem.setVisible(true);
                } catch (Exception e) {
                    // Nothing
                }

            }


        }

        @Override
        public void onBillingReady() {
            // Billing is connected: query the purchases.
            purchaseChecker.checkPurchases();
        }
    }
}
