package com.alnoro.eortologio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.provider.ContactsContract;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import com.alnoro.eortologio.ui.eortologio.EortologioDBList;
import com.alnoro.eortologio.ui.eortologio.EortologioFragment;
import com.alnoro.eortologio.ui.eortologio.EortologioUtils;
import com.google.android.material.badge.BadgeDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import app.calendar.ThemeHelper;
import contacts.ContactsProviderStandIn;
import v3.BirthdayRecord;

/** The settings screen, opened from MainActivity's menu as the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The settings activity and its fragment are reached through MainActivity's menu intent, the
     * same way the app opens them.
     */
    MainActivity main;
    SettingsActivity settings;
    SettingsActivity.SettingsFragment screen;

    @Before
    public void setUp() throws Exception {
        TestHost.install();
        TestHost.grantContacts();
        // AsyncTask background work runs inline on the calling thread, so one main-looper idle is
        // enough to see its results.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A new process has no activities: forget those earlier tests left, or the night-mode
        // change below recreates them.
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((Collection<?>) delegates.get(null)).clear();
        // The default night mode is static and one test changes it, so each test starts again from
        // follow-system.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        shadowOf(main).clickMenuItem(R.id.menu_settings);
        // The menu starts the settings screen for a result, so the intent is taken from the
        // for-result queue.
        settings = start(SettingsActivity.class, shadowOf(main).getNextStartedActivityForResult().intent);
        screen = (SettingsActivity.SettingsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.settings);
    }

    /**
     * The main looper is paused under Robolectric: posted work runs only when it is drained here.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Asserts the intent targets the expected class before building, so a launch of the wrong
     * screen fails here; the activity is taken through resume and the looper drained.
     */
    static <T extends android.app.Activity> T start(Class<T> c, Intent i) {
        assertEquals(c.getName(), i.getComponent().getClassName());
        T a = Robolectric.buildActivity(c, i).setup().get();
        idle();
        return a;
    }

    /**
     * Returns null for an unknown key, so click() on a mistyped key fails with a
     * NullPointerException.
     */
    Preference pref(String key) {
        return screen.findPreference(key);
    }

    void click(String key) {
        pref(key).performClick();
        idle();
    }

    /** Presses OK in the preference dialog just shown. */
    static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * The default SharedPreferences; the switches also write MainActivity.store, which tests check
     * separately as strings.
     */
    SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(main);
    }

    ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * A fresh install shows 09:00 as the notification time and Pomegranate as the colour.
     */
    @Test
    public void opensWithSummaries() throws Exception {
        PackageInfo info = main.getPackageManager().getPackageInfo(main.getPackageName(), 0);
        // The version summary is "<versionName> build: <versionCode>".
        assertEquals(info.versionName + " build: " + info.versionCode, pref("version").getSummary());
        assertEquals("09:00", pref("notif_time").getSummary());
        assertEquals("Pomegranate", pref("color").getSummary());
        assertNotNull(pref("color").getIcon());
        assertNotNull(pref("notifications_new_message_ringtone").getSummary());
    }

    @Test
    public void themeModeIsStoredAppliedAndRestarts() {
        String[] modes = {"light", "dark", "auto", "oled"};
        // Expected night modes: 1 is MODE_NIGHT_NO, 2 MODE_NIGHT_YES, -1 MODE_NIGHT_FOLLOW_SYSTEM;
        // "oled" also maps to 2.
        int[] night = {1, 2, -1, 2};
        Intent restart = null;
        for (int i = 0; i < modes.length; i++) {
            // The listener returns false, yet the value is stored, so the listener writes it
            // itself.
            assertFalse(pref("theme_mode").callChangeListener(modes[i]));
            assertEquals(modes[i], prefs().getString("theme_mode", null));
            assertEquals(night[i], AppCompatDelegate.getDefaultNightMode());
            // Each change finishes this screen and starts a new one; only the last restart intent,
            // for "oled", is kept.
            assertTrue(settings.isFinishing());
            restart = shadowOf(settings).getNextStartedActivity();
        }
        // (Under Robolectric AppCompat applies night mode in onCreate and re-applies the base theme,
        // dropping the overlays; ThemeRulesTest checks those.)
        SettingsActivity oled = start(SettingsActivity.class, restart);
        assertEquals(Configuration.UI_MODE_NIGHT_YES, oled.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
    }

    @Test
    public void colourPickIsStoredAndRecolours() {
        click("color");
        // The third colour row is stored as "3" with the summary "Belizehole".
        ShadowDialog.getLatestDialog().findViewById(R.id.r3).findViewById(R.id.img).performClick();
        ok();
        assertEquals("3", prefs().getString("color", null));
        assertEquals("Belizehole", prefs().getString("color_summary", null));
        assertTrue(settings.isFinishing());
        SettingsActivity restarted = start(SettingsActivity.class, shadowOf(settings).getNextStartedActivity());
        TypedValue v = new TypedValue();
        restarted.getTheme().resolveAttribute(R.attr.colorPrimary, v, true);
        // The restarted screen's theme and ThemeHelper both yield the chosen colour.
        assertEquals(main.getColor(R.color.Belizehole), v.data);
        assertEquals(main.getColor(R.color.Belizehole), ThemeHelper.getPrimaryColor(main));
    }

    @Test
    public void colourOkWithoutATapKeepsTheStoredColour() {
        // OK with no tap keeps "5" and sets its summary name.
        prefs().edit().putString("color", "5").commit();
        click("color");
        ok();
        assertEquals("5", prefs().getString("color", null));
        assertEquals("Midnightblue", prefs().getString("color_summary", null));
    }

    @Test
    public void fullNameAndGreeklishSwitchesDriveTheMatching() throws Exception {
        // One contact has only a Latin given name; the other has a Greek display name and no given
        // name. On 6 December neither matches with both switches off.
        long latin = ContactsProviderStandIn.addContact(main, "Nikos Papas", "Nikos", "Papas", null, 0, null, null, null);
        long noGivenName = ContactsProviderStandIn.addContact(main, "Νίκος Παπάς", null, null, null, 0, null, null, null);
        Calendar stNicholas = new GregorianCalendar(2025, Calendar.DECEMBER, 6);
        assertEquals(List.of(), matched(stNicholas));
        click("use_full_name");
        assertTrue(prefs().getBoolean("fullname", false));
        // The switch writes both stores; MainActivity.store holds the string "true".
        assertEquals("true", MainActivity.store.getAllPrefs().get("fullname"));
        // Full-name matching adds the contact with no given name; ids are cast because getId()
        // returns an int.
        assertEquals(List.of((int) noGivenName), matched(stNicholas));
        click("greeklish");
        assertTrue(prefs().getBoolean("greeklish", false));
        assertEquals("true", MainActivity.store.getAllPrefs().get("greeklish"));
        // Greeklish matching then adds the Latin-named contact as well.
        assertEquals(List.of((int) latin, (int) noGivenName), matched(stNicholas));
    }

    List<Integer> matched(Calendar day) {
        List<Integer> ids = new ArrayList<>();
        EortologioUtils.getNameDayContacts(main, MainActivity.store.getAllPrefs(), day, EortologioFragment.buildCelebrationList())
                .forEach(e -> ids.add(e.getId()));
        // Sorted so the comparison does not depend on the order contacts come back in.
        ids.sort(null);
        return ids;
    }

    @Test
    public void countersSwitchHidesAndShowsTheBadges() throws Exception {
        Calendar today = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence +1; the date is zero-padded, e.g. "1990-04-05".
        ContactsProviderStandIn.addContact(main, "Μαρία Κ", "Μαρία", "Κ",
                String.format("1990-%02d-%02d", today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH)),
                ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY, null, null, null);
        int[] tabs = {R.id.navigation_namedays, R.id.navigation_birthday, R.id.navigation_anniv, R.id.navigation_holidays, R.id.navigation_international};
        // Counters start on, so the first click turns them off.
        click("counters");
        assertEquals("false", MainActivity.store.getAllPrefs().get("counters"));
        for (int tab : tabs) {
            assertFalse(MainActivity.bottomNav.getOrCreateBadge(tab).isVisible());
        }
        click("counters");
        assertEquals("true", MainActivity.store.getAllPrefs().get("counters"));
        BadgeDrawable birthdays = MainActivity.bottomNav.getBadge(R.id.navigation_birthday);
        assertTrue(birthdays.isVisible());
        assertEquals(1, birthdays.getNumber());
        // Turning counters off again both hides the badge and clears its number.
        click("counters");
        assertFalse(birthdays.isVisible());
        assertFalse(birthdays.hasNumber());
    }

    @Test
    public void notificationSwitchesAndTimeArmOrCancelTheDailyAlarm() {
        click("notif_time");
        // The dialog holds the TimePicker as the first child of its custom-view frame.
        TimePicker picker = (TimePicker) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.custom)).getChildAt(0);
        picker.setHour(7);
        picker.setMinute(5);
        ok();
        assertEquals("07:05", MainActivity.store.getAllPrefs().get("notif_time"));
        assertEquals("07:05", pref("notif_time").getSummary());
        // The expected trigger is today at 07:05:00.000, or tomorrow if that moment is not after
        // now, e.g. a run at 08:00 expects 07:05 the next day.
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, 7);
        at.set(Calendar.MINUTE, 5);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        if (!at.after(Calendar.getInstance())) {
            at.add(Calendar.DATE, 1);
        }
        assertEquals(at.getTimeInMillis(), alarms().peekNextScheduledAlarm().triggerAtTime);
        // Toggling new-message notifications leaves exactly one alarm armed.
        click("notifications_new_message");
        assertEquals(1, alarms().getScheduledAlarms().size());
        click("notifications_daily");
        assertEquals(0, alarms().getScheduledAlarms().size());
        click("notifications_daily");
        // Switching daily notifications back on rearms at the stored time.
        assertEquals(at.getTimeInMillis(), alarms().peekNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void ownNamesOpensTheUserList() {
        click("add_names");
        start(EortologioDBList.class, shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void notificationModeScreenSetsAlterNotifAndRearms() {
        // start() asserts the intent targets FixNotifClass.
        click("fix_notifications");
        FixNotifClass fix = start(FixNotifClass.class, shadowOf(settings).getNextStartedActivity());
        SwitchCompat mode = fix.findViewById(R.id.fix_notif_switch);
        mode.performClick();
        assertEquals("true", MainActivity.store.getAllPrefs().get("alter_notif"));
        // With alter_notif on, the single alarm is an alarm clock whose show intent opens
        // AlarmActivity.
        ShadowAlarmManager.ScheduledAlarm clock = alarms().peekNextScheduledAlarm();
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertEquals(AlarmActivity.class.getName(), shadowOf(clock.showIntent).getSavedIntent().getComponent().getClassName());
        mode.performClick();
        assertEquals("false", MainActivity.store.getAllPrefs().get("alter_notif"));
        // Turning it off replaces that alarm rather than adding one: still one alarm, now firing
        // AlarmReceiver.
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void countersSwitchCountsBirthdaysPastAStoredRecordWithAnUnreadableDate() {
        Calendar today = Calendar.getInstance();
        MainActivity.birthdayStore.insert(new BirthdayRecord("Άννα", "άγνωστη", "", ""));
        // This date is not zero-padded, e.g. "1990-4-5", unlike the contact dates.
        MainActivity.birthdayStore.insert(new BirthdayRecord("Ελένη", "1990-" + (today.get(Calendar.MONTH) + 1) + "-" + today.get(Calendar.DAY_OF_MONTH), "", ""));
        // Off then on forces a recount; the record whose date does not parse must not stop it, so
        // today's birthday still counts 1.
        click("counters");
        click("counters");
        assertEquals(1, MainActivity.bottomNav.getBadge(R.id.navigation_birthday).getNumber());
    }
}
