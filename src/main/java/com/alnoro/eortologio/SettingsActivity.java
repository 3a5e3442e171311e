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
import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.SwitchPreference;
import androidx.preference.d_2;
import androidx.preference.g_2;

import app.calendar.ColorPickerDialogFragment;
import app.calendar.PreferenceDatabase;
import app.calendar.ThemeHelper;
import app.calendar.TimePreferenceFragment;

import com.alnoro.eortologio.ui.eortologio.EortologioDBList;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Objects;

import x.j_2;

public class SettingsActivity extends e.c_2 {

    static int ringtoneRequestCode = 50;
    private static long lastTapTime = 0L;
    private static int tapCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        SharedPreferences prefs = g_2.b(this);
        String color = prefs.getString("color", "8");
        String themeMode = prefs.getString("theme_mode", "light");

        // Theme must be chosen before super.onCreate so the views inflated afterwards use it; an
        // unknown theme_mode value matches no case and leaves the manifest theme.
        switch (themeMode) {
            case "oled":
                setTheme(R.style.AppThemeDark);
                new ThemeHelper().applyOledColors(this, color);
                break;
            case "dark":
                setTheme(R.style.AppThemeDark);
                new ThemeHelper().applyDarkColors(this, color);
                break;
            case "light":
                setTheme(R.style.AppTheme);
                new ThemeHelper().applyLightColors(this, color);
                break;
            case "auto":
                // "auto" follows the current system night-mode flag, so a configuration change can
                // switch between the dark and light palette.
                int uiMode = getResources().getConfiguration().uiMode;
                if ((uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                    setTheme(R.style.AppThemeDark);
                    new ThemeHelper().applyDarkColors(this, color);
                } else {
                    setTheme(R.style.AppTheme);
                    new ThemeHelper().applyLightColors(this, color);
                }
                break;
        }


        // Only the nested bundle stored under this key is passed on, so any other saved state is
        // not handed to super.onCreate.
        super.onCreate(savedInstanceState != null ? savedInstanceState.getBundle("ca-app-pub-0000000000000000~0000000000") : null);
        setContentView(R.layout.settings_activity);
        v()
                .l()
                .o(R.id.settings, new SettingsFragment())
                .h();

        e.a_2 actionBar = F();
        if (actionBar != null) {
            actionBar.s(true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // An empty bundle is stored every time, so onCreate always finds the key after a
        // recreation.
        Bundle mAdViewState = new Bundle();
        outState.putBundle("ca-app-pub-0000000000000000~0000000000", mAdViewState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The result is set after super.onBackPressed, and it is always RESULT_OK with an empty
        // intent.
        setResult(RESULT_OK, new Intent());
        j_2.e(this);
    }

    /**
     * Wires each preference in root_preferences to its handler and fills in summaries for version,
     * ringtone, notification time and colour.
     */
    public static class SettingsFragment extends d_2 {


        ListPreference themeModePreference;
        Preference ringtonePreference, notifTimePreference;
        ColorPreference colorPreference;

        @Override
        public void a2(Bundle savedInstanceState, String rootKey) {
            i2(R.xml.root_preferences, rootKey);

            Preference useFullName = h("use_full_name");
            // requireNonNull makes a key missing from the XML fail here, while the screen is
            // built, rather than later on a tap.
            requireNonNull(useFullName).q0(SettingsFragment::onFullNameChanged);

            Preference greeklish = h("greeklish");
            requireNonNull(greeklish).q0(SettingsFragment::onGreeklishChanged);

            Preference NotifNewMsg = h("notifications_new_message");
            requireNonNull(NotifNewMsg).q0(SettingsFragment::onNewMessageNotifChanged);

            Preference dailyNotif = h("notifications_daily");
            requireNonNull(dailyNotif).q0(SettingsFragment::onDailyNotifChanged);

            Preference themeMode = h("theme_mode");
            requireNonNull(themeMode).q0(this::onThemeModeChanged);

            Preference counters = h("counters");
            requireNonNull(counters).q0(SettingsFragment::onCountersToggled);

            Preference privacy = h("privacy");
            requireNonNull(privacy).r0(this::openPrivacyPolicy);

            Preference add_names = h("add_names");
            requireNonNull(add_names).r0(this::openAddNames);

            Preference nSystem = h("notifications_system");
            requireNonNull(nSystem).r0(this::openNotificationSettings);

            Preference version = h("version");

            String versionName = "";
            String versionCode = "";

            // get app version name and code
            try {
                // If the package is not found, both strings stay empty and the summary reads "
                // build: ".
                PackageInfo packageInfo = requireNonNull(version).i().getPackageManager().getPackageInfo(requireNonNull(version.i()).getPackageName(), 0);
                versionName = packageInfo.versionName;
                versionCode = String.valueOf(packageInfo.versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            requireNonNull(version).t0(versionName + " build: " + versionCode);

            // extra clickable
            version.r0(SettingsFragment::onVersionClicked);

            Preference alnoro = h("alnoro");
            requireNonNull(alnoro).r0(this::openDeveloperPage);

            Preference fixNotifications = h("fix_notifications");
            requireNonNull(fixNotifications).r0(this::openFixNotifications);

            ringtonePreference = h("notifications_new_message_ringtone");
            // With no stored value, this falls back to the system notification sound URI given in
            // getRingtoneUri.
            Ringtone r = RingtoneManager.getRingtone(v(), Uri.parse(getRingtoneUri()));
            ringtonePreference.t0(r.getTitle(v()));

            notifTimePreference = h("notif_time");
            requireNonNull(notifTimePreference);
            notifTimePreference.t0(getNotifTime(v()));

            // set colour summary to the currently selected colour
            colorPreference = (ColorPreference) h("color");
            requireNonNull(colorPreference);
            colorPreference.t0(getColorSummary());
            colorPreference.m0(createColorIcon());

            // The same key is fetched a second time here, so themeModePreference and themeMode
            // refer to one preference.
            themeModePreference = h("theme_mode");
            applyNightModeFromTheme();

            // on Android 8.0 and above show the system notification settings link instead of the ringtone picker
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                nSystem.x0(true);
                ringtonePreference.x0(false);

            } else {

                // disable notifications system redirect
                nSystem.x0(false);
                ringtonePreference.x0(true);
            }

        }

        /**
         * Writes the negation of D0() to both SharedPreferences and PreferenceDatabase so the two
         * stores hold the same value; returning true lets the switch change.
         */
        private static boolean onFullNameChanged(Preference preference, Object object) {

            boolean fullname = ((SwitchPreference) preference).D0();
            SharedPreferences.Editor editor = g_2.b(preference.i()).edit();
            editor.putBoolean("fullname", !fullname);

            PreferenceDatabase store = new PreferenceDatabase(preference.i());
            store.putPref("fullname", String.valueOf(!fullname));

            editor.apply();

            return true;
        }

        /**
         * Same double write as onFullNameChanged, for the greeklish key.
         */
        private static boolean onGreeklishChanged(Preference preference, Object object) {

            boolean greeklish = ((SwitchPreference) preference).D0();
            SharedPreferences.Editor editor = g_2.b(preference.i()).edit();
            editor.putBoolean("greeklish", !greeklish);

            PreferenceDatabase store = new PreferenceDatabase(preference.i());
            store.putPref("greeklish", String.valueOf(!greeklish));

            editor.apply();

            return true;
        }

        /**
         * The negated value goes only to PreferenceDatabase; the alarm decision then reads the
         * stored daily flag back from it.
         */
        private static boolean onNewMessageNotifChanged(Preference preference, Object object) {

            boolean NotifNewMsg = ((SwitchPreference) preference).D0();

            PreferenceDatabase store = new PreferenceDatabase(preference.i());
            store.putPref("notifications_new_message", String.valueOf(!NotifNewMsg));

            HashMap<String, String> prefs = store.getAllPrefs();

            String notifDaily = prefs.get("notifications_daily");
            // A missing notifications_daily entry counts as false here, so the else branch
            // schedules the alarm.
            boolean dailyEnabled = notifDaily != null && !Boolean.parseBoolean(notifDaily);

            if (dailyEnabled && NotifNewMsg) {

                AlarmReceiver.cancelAlarm();
                AlarmReceiver.cancelAlarmActivity(preference.i());

            } else {
                AlarmReceiver.scheduleAlarm(preference.i());
            }

            return true;
        }

        /**
         * Mirror of onNewMessageNotifChanged with the two keys swapped; both handlers must stay in
         * step because each reads the other's stored flag.
         */
        private static boolean onDailyNotifChanged(Preference preference, Object object) {

            boolean NotifDaily = ((SwitchPreference) preference).D0();

            PreferenceDatabase store = new PreferenceDatabase(preference.i());
            store.putPref("notifications_daily", String.valueOf(!NotifDaily));

            HashMap<String, String> prefs = store.getAllPrefs();

            String notifNew = prefs.get("notifications_new_message");

            boolean newMsgEnabled = notifNew != null && !Boolean.parseBoolean(notifNew);

            if (newMsgEnabled && NotifDaily) {

                AlarmReceiver.cancelAlarm();
                AlarmReceiver.cancelAlarmActivity(preference.i());

            } else {
                AlarmReceiver.scheduleAlarm(preference.i());
            }

            return true;
        }

        /**
         * Returns false so the preference does not save the value itself; theme_mode is written
         * here, and then the activity is restarted so onCreate applies the new theme.
         */
        private boolean onThemeModeChanged(Preference preference, Object object) {

            SharedPreferences.Editor editor = g_2.b(preference.i()).edit();
            editor.putString("theme_mode", object.toString());
            // Writing theme9 also resets the legacy theme key, so applyNightModeFromTheme no
            // longer matches darkblue or darkmov.
            editor.putString("theme", "theme9");
            editor.apply();

            // oled and dark share one mode value; a value not listed here skips this call but
            // still restarts the activity.
            switch (object.toString()) {
                case "oled":
                case "dark":
                    e.e_2.G(2);
                    break;
                case "light":
                    e.e_2.G(1);
                    break;
                case "auto":
                    e.e_2.G(-1);
                    break;
            }

            // finish comes before the new start, and the fade transition replaces the default
            // animation so the restart is less visible.
            v1().finish();

            Intent i = new Intent(preference.i(), SettingsActivity.class);
            O1(i);
            v1().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

            return false;
        }

        /**
         * The badge branch is chosen by D0() as it reads at the moment of the change, not by the
         * value just stored.
         */
        private static boolean onCountersToggled(Preference preference, Object object) {

            boolean counters = ((SwitchPreference) preference).D0();
            new PreferenceDatabase(preference.i()).putPref("counters", String.valueOf(!counters));

            if (counters) {

                // The five count tasks are all given today's date; Calendar.MONTH is zero-based,
                // for example March gives 2.
                Calendar calendar = Calendar.getInstance();
                int selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
                int selectedMonth = calendar.get(Calendar.MONTH);
                int selectedYear = calendar.get(Calendar.YEAR);

                new FeastBadgeHelper.NamedayCountTask(preference.i()).execute(selectedDay, selectedMonth, selectedYear);
                new FeastBadgeHelper.BirthdayCountTask(preference.i()).execute(selectedDay, selectedMonth, selectedYear);
                new FeastBadgeHelper.AnniversaryCountTask(preference.i()).execute(selectedDay, selectedMonth, selectedYear);
                new FeastBadgeHelper.HolidayCountTask(preference.i()).execute(selectedDay, selectedMonth, selectedYear);
                new FeastBadgeHelper.InternationalCountTask(preference.i()).execute(selectedDay, selectedMonth, selectedYear);

            } else {

                // This branch reads the static MainActivity.bottomNav, so it needs that field to
                // be set by a MainActivity that already exists.
                v2.a_2 badge = MainActivity.bottomNav.f(R.id.navigation_namedays);
                badge.D(false);
                badge.c();

                v2.a_2 badge_birthday = MainActivity.bottomNav.f(R.id.navigation_birthday);
                badge_birthday.D(false);
                badge_birthday.c();

                v2.a_2 badge_anniv = MainActivity.bottomNav.f(R.id.navigation_anniv);
                badge_anniv.D(false);
                badge_anniv.c();

                v2.a_2 badge_holidays = MainActivity.bottomNav.f(R.id.navigation_holidays);
                badge_holidays.D(false);
                badge_holidays.c();

                v2.a_2 badge_international = MainActivity.bottomNav.f(R.id.navigation_international);
                badge_international.D(false);
                badge_international.c();

            }


            return true;
        }

        private boolean openPrivacyPolicy(Preference preference) {

            Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://sites.google.com/view/example-studio/%CF%80%CE%BF%CE%BB%CE%B9%CF%84%CE%B9%CE%BA%CE%AE-%CE%B1%CF%80%CE%BF%CF%81%CF%81%CE%AE%CF%84%CE%BF%CF%85"));
            O1(browserIntent);

            return false;
        }

        private boolean openAddNames(Preference preference) {

            Intent i = new Intent(preference.i(), EortologioDBList.class);
            i.putExtra("title", "Εορτές χρήστη");
            O1(i);

            return false;
        }

        /**
         * Returns false so the preference's own click handling still runs after the intent is
         * started.
         */
        private boolean openNotificationSettings(Preference preference) {

            Intent intent = new Intent();

            // open notification settings
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("android.provider.extra.APP_PACKAGE", preference.i().getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else if (Build.VERSION.SDK_INT == 26) {
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("android.provider.extra.APP_PACKAGE", preference.i().getPackageName());
            } else {
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("app_package", preference.i().getPackageName());
                intent.putExtra("app_uid", preference.i().getApplicationInfo().uid);
            }

            O1(intent);

            return false;
        }

        /**
         * Easter egg: 11 taps with no gap over 3000 ms open the dialog. The tap state is static,
         * so it lasts across fragment instances.
         */
        private static boolean onVersionClicked(Preference preference) {

            long thisTime = System.currentTimeMillis();
            // The first tap, or any tap after more than 3 s, restarts the count at 1. The 3 s
            // window is measured from the first tap of a series, not from the previous tap.
            if ((lastTapTime == 0L) || (thisTime - lastTapTime > 3000L)) {
                tapCount = 1;
                lastTapTime = thisTime;

            } else {
                tapCount++;
            }

            // Since the test is == 11, a 12th quick tap does not show the dialog again.
            if (tapCount == 11) {
                new AlertDialog.Builder(preference.i()).q("Αφιερωμένο")
                        .h("Στην κορούλα μου!").s();
            }

            return false;
        }

        private boolean openFixNotifications(Preference preference) {

            Intent i = new Intent(preference.i(), FixNotifClass.class);
            O1(i);

            return false;
        }

        private boolean openDeveloperPage(Preference preference) {

            Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio"));
            O1(browserIntent);

            return false;
        }

        @Override
        public void b(Preference preference) {

            // for time and color preferences, show the matching dialog fragment with this fragment as its target.
            // Otherwise, pass control to the super class.
            if (preference instanceof TimePreference) {
                // Both dialogs are keyed by the preference key and targeted at this fragment with
                // request code 0; other preference types go to the superclass.
                TimePreferenceFragment fragment = TimePreferenceFragment.newInstance(preference.o());
                fragment.N1(this, 0);
                fragment.g2(K(), null);

            } else if (preference instanceof ColorPreference) {

                ColorPickerDialogFragment fragment = ColorPickerDialogFragment.newInstance(preference.o());
                fragment.N1(this, 0);
                fragment.g2(K(), null);
            } else
                super.b(preference);
        }

        @Override
        public boolean g(@NonNull Preference preference) {

            switch (preference.o()) {

                // A stored empty string stands for Silent and preselects no sound; a null value
                // preselects the system default.
                case "notifications_new_message_ringtone": {
                    Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, Settings.System.DEFAULT_NOTIFICATION_URI);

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

                    Ringtone r = RingtoneManager.getRingtone(preference.i(), Uri.parse(existingValue));
                    preference.t0(r.getTitle(preference.i()));

                    // The picked sound comes back to q0 under ringtoneRequestCode (50).
                    Q1(intent, ringtoneRequestCode);
                }

                break;
                // color and notif_time are marked as handled here because b opens their dialogs.
                case "color":
                case "notif_time":
                    break;

                default:
                    return super.g(preference);
            }

            return true;

        }

        @Override
        public void q0(int requestCode, int resultCode, Intent data) {

            // A cancelled picker returns data == null, and that result goes to super instead of
            // saving anything.
            if (requestCode == ringtoneRequestCode && data != null) {

                Uri ringtone = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

                if (ringtone != null) {

                    saveRingtone(ringtone.toString());

                } else {

                    // "Silent" was selected
                    saveRingtone("");
                }
            } else {
                super.q0(requestCode, resultCode, data);
            }
        }

        /**
         * Returns "09:00" when PreferenceDatabase has no notif_time entry.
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
            SharedPreferences prefs = g_2.b(w1());
            return prefs.getString("color_summary", "Pomegranate");
        }

        private void applyNightModeFromTheme() {

            SharedPreferences prefs = g_2.b(w1());

            // The legacy dark themes darkblue and darkmov select entry index 1 in the theme-mode
            // list.
            if (Objects.equals(prefs.getString("theme", "custom_light"), "darkblue")
                    || Objects.equals(prefs.getString("theme", "custom_light"), "darkmov")) {
                themeModePreference.Q0(1);
            }
        }

        private String getRingtoneUri() {
            SharedPreferences prefs = g_2.b(w1());
            return prefs.getString("notifications_new_message_ringtone", "content://settings/system/notification_sound");
        }

        /**
         * Codes 1 to 8 each give a tinted circle, with 8 (Pomegranate) as the default. Any other
         * number returns null, and text that is not a number throws NumberFormatException.
         */
        private Drawable createColorIcon() {

            String runTheme = g_2.b(w1()).getString("color", "8");

            int cl = Integer.parseInt(requireNonNull(runTheme));

            Drawable d;

            if (cl == 8) {
                d = z.f_2.b(Q(), R.drawable.circle_pref, null);
                requireNonNull(d).setTint(w1().getColor(R.color.Pomegranate));
            } else if (cl == 7) {
                d = z.f_2.b(Q(), R.drawable.circle_pref, null);
                requireNonNull(d).setTint(w1().getColor(R.color.Pumpkin));
            } else if (cl == 6) {
                d = z.f_2.b(Q(), R.drawable.circle_pref, null);
                requireNonNull(d).setTint(w1().getColor(R.color.Orange));
            } else if (cl == 5) {
                d = z.f_2.b(Q(), R.drawable.circle_pref, null);
                requireNonNull(d).setTint(w1().getColor(R.color.Midnightblue));
            } else if (cl == 4) {
                d = z.f_2.b(Q(), R.drawable.circle_pref, null);
                requireNonNull(d).setTint(w1().getColor(R.color.Wisteria));
            } else if (cl == 3) {
                d = z.f_2.b(Q(), R.drawable.circle_pref, null);
                requireNonNull(d).setTint(w1().getColor(R.color.Belizehole));
            } else if (cl == 2) {
                d = z.f_2.b(Q(), R.drawable.circle_pref, null);
                requireNonNull(d).setTint(w1().getColor(R.color.Nephritis));
            } else if (cl == 1) {
                d = z.f_2.b(Q(), R.drawable.circle_pref, null);
                requireNonNull(d).setTint(w1().getColor(R.color.Greensea));
            } else {
                d = null;
            }

            return d;
        }

        /**
         * Saves to SharedPreferences and to MainActivity.store, and updates the summary; the empty
         * string means Silent.
         */
        private void saveRingtone(String s) {

            SharedPreferences.Editor editor = g_2.b(w1()).edit();
            editor.putString("notifications_new_message_ringtone", s);
            editor.apply();

            Ringtone r = RingtoneManager.getRingtone(v(), Uri.parse(s));
            ringtonePreference.t0(r.getTitle(v()));

            // store as permanent database preferences
            MainActivity.store.putPref("notifications_new_message_ringtone", s);
        }

    }
}
