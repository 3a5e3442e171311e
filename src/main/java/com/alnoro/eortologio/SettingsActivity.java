/*
 * Shows the app's settings screen: the activity applies the stored theme mode and accent colour
 * before building its views, then hosts a preference fragment loaded from an XML resource. The
 * fragment attaches listeners to preferences by key, and each switch handler writes the new value
 * into a PreferenceDatabase store. The two notification switches also schedule or cancel alarms
 * through AlarmReceiver. Changing the theme mode writes the choice, sets the app-wide night mode
 * and restarts the activity so onCreate picks it up. The ringtone, time and colour rows open their
 * own pickers, and ringtone picks come back through onActivityResult.
 */
package com.alnoro.eortologio;

import static java.util.Objects.requireNonNull;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.NavUtils;
import androidx.core.content.res.ResourcesCompat;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.SwitchPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import app.calendar.ColorPickerDialogFragment;
import app.calendar.PreferenceDatabase;
import app.calendar.ThemeHelper;
import app.calendar.TimePreferenceFragment;

import com.alnoro.eortologio.ui.eortologio.EortologioDBList;
import com.google.android.material.badge.BadgeDrawable;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Objects;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Request code given to startActivityForResult for the ringtone picker; onActivityResult
     * matches on it to tell that result apart from others.
     */
    static int ringtoneRequestCode = 50;
    /**
     * Static, so the tap series survives across fragment instances; onVersionClicked keeps the
     * start time of the current series here, with 0 meaning no series yet.
     */
    private static long lastTapTime = 0L;
    private static int tapCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        // The theme has to be set before super.onCreate and setContentView so the inflated views
        // use it; a theme_mode value matching no case leaves whatever theme the activity already
        // has.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults "8" and "light" apply on first run; "8" is the same default createColorIcon
        // reads.
        String color = prefs.getString("color", "8");
        String themeMode = prefs.getString("theme_mode", "light");

        switch (themeMode) {
            case "oled":
                setTheme(R.style.AppThemeDark);
                // oled uses the dark theme with a black overlay, while dark uses the dark theme
                // with a coloured overlay.
                new ThemeHelper().applyBlackOverlay(this, color);
                break;
            case "dark":
                setTheme(R.style.AppThemeDark);
                new ThemeHelper().applyDarkColorOverlay(this, color);
                break;
            case "light":
                setTheme(R.style.AppTheme);
                new ThemeHelper().applyColorOverlay(this, color);
                break;
            case "auto":
                // In auto mode the current configuration's night flag chooses between the dark and
                // light branches.
                int uiMode = getResources().getConfiguration().uiMode;
                if ((uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                    setTheme(R.style.AppThemeDark);
                    new ThemeHelper().applyDarkColorOverlay(this, color);
                } else {
                    setTheme(R.style.AppTheme);
                    new ThemeHelper().applyColorOverlay(this, color);
                }
                break;
        }


        // super.onCreate receives only the bundle nested under this fixed key, which
        // onSaveInstanceState writes as empty, or null on a fresh start.
        super.onCreate(savedInstanceState != null ? savedInstanceState.getBundle("ca-app-pub-0000000000000000~0000000000") : null);
        setContentView(R.layout.settings_activity);
        // A new SettingsFragment replaces whatever is in the container on every creation,
        // including after a recreate.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.settings, new SettingsFragment())
                .commit();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // An empty bundle is stored under the key that onCreate reads back.
        Bundle mAdViewState = new Bundle();
        outState.putBundle("ca-app-pub-0000000000000000~0000000000", mAdViewState);
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, and it is always
        // RESULT_OK with an empty intent.
        setResult(RESULT_OK, new Intent());
        super.onBackPressed();
        // After the activity finishes, this navigates to its parent activity in the same task.
        NavUtils.navigateUpFromSameTask(this);
    }

    /**
     * Preference screen built from root_preferences; references found in onCreatePreferences are
     * kept in fields for handlers that run later.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat {


        /**
         * ringtonePreference and themeModePreference are reused after setup by saveRingtone and
         * applyNightModeFromTheme.
         */
        ListPreference themeModePreference;
        Preference ringtonePreference, notifTimePreference;
        ColorPreference colorPreference;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.root_preferences, rootKey);

            // requireNonNull makes a key missing from the XML fail at once with a
            // NullPointerException.
            Preference useFullName = findPreference("use_full_name");
            requireNonNull(useFullName).setOnPreferenceChangeListener(SettingsFragment::onFullNameChanged);

            Preference greeklish = findPreference("greeklish");
            requireNonNull(greeklish).setOnPreferenceChangeListener(SettingsFragment::onGreeklishChanged);

            Preference NotifNewMsg = findPreference("notifications_new_message");
            requireNonNull(NotifNewMsg).setOnPreferenceChangeListener(SettingsFragment::onNewMessageNotifChanged);

            Preference dailyNotif = findPreference("notifications_daily");
            requireNonNull(dailyNotif).setOnPreferenceChangeListener(SettingsFragment::onDailyNotifChanged);

            Preference themeMode = findPreference("theme_mode");
            // Bound through this, unlike the static handlers, because it needs requireActivity and
            // startActivity.
            requireNonNull(themeMode).setOnPreferenceChangeListener(this::onThemeModeChanged);

            Preference counters = findPreference("counters");
            requireNonNull(counters).setOnPreferenceChangeListener(SettingsFragment::onCountersToggled);

            Preference privacy = findPreference("privacy");
            // The click handlers return false, which passes the click on to onPreferenceTreeClick,
            // whose default branch hands it to the superclass.
            requireNonNull(privacy).setOnPreferenceClickListener(this::openPrivacyPolicy);

            Preference add_names = findPreference("add_names");
            requireNonNull(add_names).setOnPreferenceClickListener(this::openAddNames);

            Preference nSystem = findPreference("notifications_system");
            requireNonNull(nSystem).setOnPreferenceClickListener(this::openNotificationSettings);

            Preference version = findPreference("version");

            String versionName = "";
            String versionCode = "";

            // get app version name and code
            try {
                // If the package lookup fails, both strings stay empty and the summary reads "
                // build: ".
                PackageInfo packageInfo = requireNonNull(version).getContext().getPackageManager().getPackageInfo(requireNonNull(version.getContext()).getPackageName(), 0);
                versionName = packageInfo.versionName;
                versionCode = String.valueOf(packageInfo.versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            requireNonNull(version).setSummary(versionName + " build: " + versionCode);

            // extra clickable
            version.setOnPreferenceClickListener(SettingsFragment::onVersionClicked);

            Preference alnoro = findPreference("alnoro");
            requireNonNull(alnoro).setOnPreferenceClickListener(this::openDeveloperPage);

            Preference fixNotifications = findPreference("fix_notifications");
            requireNonNull(fixNotifications).setOnPreferenceClickListener(this::openFixNotifications);

            ringtonePreference = findPreference("notifications_new_message_ringtone");
            // The summary shows the title of the stored sound, or of the system notification-sound
            // URI when nothing is stored.
            Ringtone r = RingtoneManager.getRingtone(getContext(), Uri.parse(getRingtoneUri()));
            ringtonePreference.setSummary(r.getTitle(getContext()));

            notifTimePreference = findPreference("notif_time");
            requireNonNull(notifTimePreference);
            // The time comes from PreferenceDatabase rather than SharedPreferences, with 09:00
            // when unset.
            notifTimePreference.setSummary(getNotifTime(getContext()));

            // set colour summary to the currently selected colour
            colorPreference = findPreference("color");
            requireNonNull(colorPreference);
            colorPreference.setSummary(getColorSummary());
            // The icon is a circle tinted for the stored colour number; numbers outside 1 to 8
            // give no icon.
            colorPreference.setIcon(createColorIcon());

            themeModePreference = findPreference("theme_mode");
            // Must run after themeModePreference is assigned on the line above.
            applyNightModeFromTheme();

            // on Android 8.0 and above show the system notification settings link instead of the ringtone picker
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                // From Android 8.0 the sound is chosen in system notification settings, so the
                // in-app ringtone row is hidden.
                nSystem.setVisible(true);
                ringtonePreference.setVisible(false);

            } else {

                // disable notifications system redirect
                nSystem.setVisible(false);
                ringtonePreference.setVisible(true);
            }

        }

        /**
         * Writes the negation of isChecked() to both SharedPreferences and PreferenceDatabase so the two
         * stores hold the same value; returning true lets the switch change.
         */
        private static boolean onFullNameChanged(Preference preference, Object object) {

            boolean fullname = ((SwitchPreference) preference).isChecked();
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(preference.getContext()).edit();
            editor.putBoolean("fullname", !fullname);

            PreferenceDatabase store = new PreferenceDatabase(preference.getContext());
            store.putPref("fullname", String.valueOf(!fullname));

            editor.apply();

            return true;
        }

        /**
         * Same pattern as onFullNameChanged: isChecked is the old state, so its negation is
         * written to SharedPreferences under "greeklish" and to PreferenceDatabase.
         */
        private static boolean onGreeklishChanged(Preference preference, Object object) {

            boolean greeklish = ((SwitchPreference) preference).isChecked();
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(preference.getContext()).edit();
            editor.putBoolean("greeklish", !greeklish);

            PreferenceDatabase store = new PreferenceDatabase(preference.getContext());
            store.putPref("greeklish", String.valueOf(!greeklish));

            editor.apply();

            return true;
        }

        /**
         * Stores the new new-message state in PreferenceDatabase, then decides the alarm from both
         * notification switches; returning true lets the switch keep its own value.
         */
        private static boolean onNewMessageNotifChanged(Preference preference, Object object) {

            boolean NotifNewMsg = ((SwitchPreference) preference).isChecked();

            PreferenceDatabase store = new PreferenceDatabase(preference.getContext());
            store.putPref("notifications_new_message", String.valueOf(!NotifNewMsg));

            HashMap<String, String> prefs = store.getAllPrefs();

            String notifDaily = prefs.get("notifications_daily");
            // True only when a daily value is stored and is not "true" (parseBoolean accepts only
            // "true", in any case); a missing value gives false.
            boolean dailyEnabled = notifDaily != null && !Boolean.parseBoolean(notifDaily);

            // Example: the switch was checked, so it is turning off and "false" was stored; if
            // daily is also stored as "false", both alarms are cancelled. Any other combination,
            // including turning this switch on, schedules the alarm.
            if (dailyEnabled && NotifNewMsg) {

                AlarmReceiver.cancelAlarm(preference.getContext());
                AlarmReceiver.cancelAlarmActivity(preference.getContext());

            } else {
                AlarmReceiver.scheduleAlarm(preference.getContext());
            }

            return true;
        }

        /**
         * Mirrors onNewMessageNotifChanged with the roles of the two keys swapped.
         */
        private static boolean onDailyNotifChanged(Preference preference, Object object) {

            boolean NotifDaily = ((SwitchPreference) preference).isChecked();

            PreferenceDatabase store = new PreferenceDatabase(preference.getContext());
            store.putPref("notifications_daily", String.valueOf(!NotifDaily));

            HashMap<String, String> prefs = store.getAllPrefs();

            String notifNew = prefs.get("notifications_new_message");

            boolean newMsgEnabled = notifNew != null && !Boolean.parseBoolean(notifNew);

            // Cancels only when this switch is turning off and the stored new-message value is
            // present and not "true"; otherwise schedules.
            if (newMsgEnabled && NotifDaily) {

                AlarmReceiver.cancelAlarm(preference.getContext());
                AlarmReceiver.cancelAlarmActivity(preference.getContext());

            } else {
                AlarmReceiver.scheduleAlarm(preference.getContext());
            }

            return true;
        }

        /**
         * Writes the new mode itself and returns false, so the preference does not store the value
         * a second time; the activity is then restarted to apply the theme.
         */
        private boolean onThemeModeChanged(Preference preference, Object object) {

            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(preference.getContext()).edit();
            editor.putString("theme_mode", object.toString());
            // Overwrites the older "theme" key, so after any mode change applyNightModeFromTheme
            // no longer matches darkblue or darkmov.
            editor.putString("theme", "theme9");
            editor.apply();

            // oled and dark share the night mode and differ only in the overlay onCreate applies;
            // an unrecognised value leaves the night mode as it was.
            switch (object.toString()) {
                case "oled":
                case "dark":
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    break;
                case "light":
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    break;
                case "auto":
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                    break;
            }

            // Finishing and starting a fresh SettingsActivity, with a fade instead of the default
            // animation, makes onCreate read theme_mode and color again.
            requireActivity().finish();

            Intent i = new Intent(preference.getContext(), SettingsActivity.class);
            startActivity(i);
            requireActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

            return false;
        }

        /**
         * isChecked() still reads the value before the change, so the new value is its negation.
         */
        private static boolean onCountersToggled(Preference preference, Object object) {

            boolean counters = ((SwitchPreference) preference).isChecked();
            new PreferenceDatabase(preference.getContext()).putPref("counters", String.valueOf(!counters));

            // !counters means the switch is turning on, so count tasks start for today's date;
            // Calendar.MONTH is zero-based, so January is passed as 0.
            if (!counters) {

                Calendar calendar = Calendar.getInstance();
                int selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
                int selectedMonth = calendar.get(Calendar.MONTH);
                int selectedYear = calendar.get(Calendar.YEAR);

                new FeastBadgeHelper.NamedayCountTask(preference.getContext()).execute(selectedDay, selectedMonth, selectedYear);
                new FeastBadgeHelper.BirthdayCountTask(preference.getContext()).execute(selectedDay, selectedMonth, selectedYear);
                new FeastBadgeHelper.AnniversaryCountTask(preference.getContext()).execute(selectedDay, selectedMonth, selectedYear);
                new FeastBadgeHelper.HolidayCountTask(preference.getContext()).execute(selectedDay, selectedMonth, selectedYear);
                new FeastBadgeHelper.InternationalCountTask(preference.getContext()).execute(selectedDay, selectedMonth, selectedYear);

            } else {

                // Turning off hides and clears each bottom-navigation badge; this reads the static
                // MainActivity.bottomNav, which must already be set.
                BadgeDrawable badge = MainActivity.bottomNav.getOrCreateBadge(R.id.navigation_namedays);
                badge.setVisible(false);
                badge.clearNumber();

                BadgeDrawable badge_birthday = MainActivity.bottomNav.getOrCreateBadge(R.id.navigation_birthday);
                badge_birthday.setVisible(false);
                badge_birthday.clearNumber();

                BadgeDrawable badge_anniv = MainActivity.bottomNav.getOrCreateBadge(R.id.navigation_anniv);
                badge_anniv.setVisible(false);
                badge_anniv.clearNumber();

                BadgeDrawable badge_holidays = MainActivity.bottomNav.getOrCreateBadge(R.id.navigation_holidays);
                badge_holidays.setVisible(false);
                badge_holidays.clearNumber();

                BadgeDrawable badge_international = MainActivity.bottomNav.getOrCreateBadge(R.id.navigation_international);
                badge_international.setVisible(false);
                badge_international.clearNumber();

            }


            return true;
        }

        private boolean openPrivacyPolicy(Preference preference) {

            // Opens the privacy policy page in whichever app handles ACTION_VIEW for web links.
            Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://sites.google.com/view/example-studio/%CF%80%CE%BF%CE%BB%CE%B9%CF%84%CE%B9%CE%BA%CE%AE-%CE%B1%CF%80%CE%BF%CF%81%CF%81%CE%AE%CF%84%CE%BF%CF%85"));
            startActivity(browserIntent);

            return false;
        }

        private boolean openAddNames(Preference preference) {

            Intent i = new Intent(preference.getContext(), EortologioDBList.class);
            // The list screen receives a fixed Greek title through the "title" extra.
            i.putExtra("title", "Εορτές χρήστη");
            startActivity(i);

            return false;
        }

        private boolean openNotificationSettings(Preference preference) {

            Intent intent = new Intent();

            // open notification settings
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                // Above Android 8.0 the settings screen starts in a new task, and the package name
                // goes in android.provider.extra.APP_PACKAGE.
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("android.provider.extra.APP_PACKAGE", preference.getContext().getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("android.provider.extra.APP_PACKAGE", preference.getContext().getPackageName());
            } else {
                // Before 8.0 the package name and uid go in the app_package and app_uid extras
                // instead.
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("app_package", preference.getContext().getPackageName());
                intent.putExtra("app_uid", preference.getContext().getApplicationInfo().uid);
            }

            startActivity(intent);

            return false;
        }

        private static boolean onVersionClicked(Preference preference) {

            long thisTime = System.currentTimeMillis();
            // A series starts on the first tap, or when more than 3000 ms have passed since the
            // series began; later taps don't move lastTapTime, so every tap must fall within 3 s
            // of the first. Example: taps at 0, 1000 and 2900 ms count 1, 2, 3, and a tap at 3100
            // ms restarts at 1.
            if ((lastTapTime == 0L) || (thisTime - lastTapTime > 3000L)) {
                tapCount = 1;
                lastTapTime = thisTime;

            } else {
                tapCount++;
            }

            // The dialog shows on the eleventh tap only; a twelfth tap in the same series doesn't
            // show it again.
            if (tapCount == 11) {
                new AlertDialog.Builder(preference.getContext()).setTitle("Αφιερωμένο")
                        .setMessage("Στην κορούλα μου!").show();
            }

            return false;
        }

        private boolean openFixNotifications(Preference preference) {

            // Starts that activity and returns false like the other click handlers.
            Intent i = new Intent(preference.getContext(), FixNotifClass.class);
            startActivity(i);

            return false;
        }

        private boolean openDeveloperPage(Preference preference) {

            // Opens the developer page link with ACTION_VIEW.
            Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio"));
            startActivity(browserIntent);

            return false;
        }

        @Override
        public void onDisplayPreferenceDialog(Preference preference) {

            // for time and color preferences, show the matching dialog fragment with this fragment as its target.
            // Otherwise, pass control to the super class.
            if (preference instanceof TimePreference) {
                // The dialog receives the preference key and has this fragment as its target,
                // through which it can reach back here.
                TimePreferenceFragment fragment = TimePreferenceFragment.newInstance(preference.getKey());
                fragment.setTargetFragment(this, 0);
                fragment.show(getParentFragmentManager(), null);

            } else if (preference instanceof ColorPreference) {

                // Same flow for the colour picker, keyed by the preference key.
                ColorPickerDialogFragment fragment = ColorPickerDialogFragment.newInstance(preference.getKey());
                fragment.setTargetFragment(this, 0);
                fragment.show(getParentFragmentManager(), null);
            } else
                super.onDisplayPreferenceDialog(preference);
        }

        @Override
        public boolean onPreferenceTreeClick(@NonNull Preference preference) {

            // Returning true stops the library's own handling; only the default branch delegates.
            switch (preference.getKey()) {

                case "notifications_new_message_ringtone": {
                    Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, Settings.System.DEFAULT_NOTIFICATION_URI);

                    // An empty string means silent; a null value selects the system default
                    // notification sound.
                    String existingValue = getRingtoneUri();

                    if (existingValue != null) {

                        if (existingValue.length() == 0) {
                            // Select "Silent"
                            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
                        } else {
                            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(existingValue));
                        }
                    } else {
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Settings.System.DEFAULT_NOTIFICATION_URI);
                    }

                    // Refreshes the summary from the current value before the picker opens;
                    // saveRingtone updates it again after a pick.
                    Ringtone r = RingtoneManager.getRingtone(preference.getContext(), Uri.parse(existingValue));
                    preference.setSummary(r.getTitle(preference.getContext()));

                    // The picked sound comes back to onActivityResult under ringtoneRequestCode (50).
                    startActivityForResult(intent, ringtoneRequestCode);
                }

                break;
                // color and notif_time are marked as handled here because onDisplayPreferenceDialog opens their dialogs.
                case "color":
                case "notif_time":
                    break;

                default:
                    return super.onPreferenceTreeClick(preference);
            }

            return true;

        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {

            // A result is read whenever data is present, without checking resultCode; a null
            // picked URI is saved as the empty string that means silent.
            if (requestCode == ringtoneRequestCode && data != null) {

                Uri ringtone = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

                if (ringtone != null) {

                    saveRingtone(ringtone.toString());

                } else {

                    // "Silent" was selected
                    saveRingtone("");
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }

        /**
         * Returns the notif_time value from PreferenceDatabase, or 09:00 when it is missing.
         */
        private String getNotifTime(Context c) {

            String notSet = "09:00";
            PreferenceDatabase store = new PreferenceDatabase(c);
            HashMap<String, String> prefs = store.getAllPrefs();
            String time = "09:00";

            try {

                time = prefs.get("notif_time");

            } catch (Exception ignored) {
            }

            if (time == null) {
                time = notSet;
            }

            return time;
        }

        private String getColorSummary() {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(requireContext());
            // The default Pomegranate matches the tint createColorIcon uses for the default colour
            // 8.
            return prefs.getString("color_summary", "Pomegranate");
        }

        /**
         * Maps the older theme values darkblue and darkmov onto index 1 of the theme mode list;
         * any other value, including the default custom_light, leaves the list unchanged.
         */
        private void applyNightModeFromTheme() {

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(requireContext());

            if (Objects.equals(prefs.getString("theme", "custom_light"), "darkblue")
                    || Objects.equals(prefs.getString("theme", "custom_light"), "darkmov")) {
                themeModePreference.setValueIndex(1);
            }
        }

        private String getRingtoneUri() {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(requireContext());
            // The default is the system notification-sound setting URI; an empty stored string
            // means silent.
            return prefs.getString("notifications_new_message_ringtone", "content://settings/system/notification_sound");
        }

        private Drawable createColorIcon() {

            String colorCode = PreferenceManager.getDefaultSharedPreferences(requireContext()).getString("color", "8");

            // A non-numeric stored value throws NumberFormatException here.
            int cl = Integer.parseInt(requireNonNull(colorCode));

            Drawable d;

            // Example: the default "8" gives circle_pref tinted Pomegranate and 1 gives Greensea;
            // any other number returns null, which leaves the preference without an icon.
            if (cl == 8) {
                d = ResourcesCompat.getDrawable(getResources(), R.drawable.circle_pref, null);
                requireNonNull(d).setTint(requireContext().getColor(R.color.Pomegranate));
            } else if (cl == 7) {
                d = ResourcesCompat.getDrawable(getResources(), R.drawable.circle_pref, null);
                requireNonNull(d).setTint(requireContext().getColor(R.color.Pumpkin));
            } else if (cl == 6) {
                d = ResourcesCompat.getDrawable(getResources(), R.drawable.circle_pref, null);
                requireNonNull(d).setTint(requireContext().getColor(R.color.Orange));
            } else if (cl == 5) {
                d = ResourcesCompat.getDrawable(getResources(), R.drawable.circle_pref, null);
                requireNonNull(d).setTint(requireContext().getColor(R.color.Midnightblue));
            } else if (cl == 4) {
                d = ResourcesCompat.getDrawable(getResources(), R.drawable.circle_pref, null);
                requireNonNull(d).setTint(requireContext().getColor(R.color.Wisteria));
            } else if (cl == 3) {
                d = ResourcesCompat.getDrawable(getResources(), R.drawable.circle_pref, null);
                requireNonNull(d).setTint(requireContext().getColor(R.color.Belizehole));
            } else if (cl == 2) {
                d = ResourcesCompat.getDrawable(getResources(), R.drawable.circle_pref, null);
                requireNonNull(d).setTint(requireContext().getColor(R.color.Nephritis));
            } else if (cl == 1) {
                d = ResourcesCompat.getDrawable(getResources(), R.drawable.circle_pref, null);
                requireNonNull(d).setTint(requireContext().getColor(R.color.Greensea));
            } else {
                d = null;
            }

            return d;
        }

        /**
         * Writes the ringtone to SharedPreferences, refreshes the row's summary and copies it into
         * the static MainActivity.store, which must already exist; an empty s stands for silent.
         */
        private void saveRingtone(String s) {

            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(requireContext()).edit();
            editor.putString("notifications_new_message_ringtone", s);
            editor.apply();

            Ringtone r = RingtoneManager.getRingtone(getContext(), Uri.parse(s));
            ringtonePreference.setSummary(r.getTitle(getContext()));

            // store as permanent database preferences
            MainActivity.store.putPref("notifications_new_message_ringtone", s);
        }

    }
}
