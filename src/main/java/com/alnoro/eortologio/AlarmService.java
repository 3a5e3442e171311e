/*
 * Runs once per alarm on an IntentService worker thread and posts the day's notifications.
 * Preferences are read once in onCreate into settings. onHandleIntent first checks
 * notifications_new_message and READ_CONTACTS and, if both allow it, posts one notification per
 * contact name day, birthday and anniversary, plus a summary for each group. Then, if
 * notifications_daily allows it, it posts one daily notification listing today's names and feasts
 * with a date description. It ends by calling AlarmReceiver.scheduleAlarm, which arms the next
 * alarm.
 */
package com.alnoro.eortologio;

import android.Manifest;
import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import app.calendar.BulletTextUtils;
import app.calendar.NotificationHelper;
import app.calendar.PreferenceDatabase;
import app.data.ContactEvent;
import app.data.Feast;

import com.alnoro.eortologio.ui.eortologio.EortologioFragment;
import com.alnoro.eortologio.ui.eortologio.EortologioUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlarmService extends IntentService {
    /**
     * Rechecked on every run before contacts are read; the initial true is always overwritten
     * there.
     */
    boolean hasContactsPermission = true;
    public AlarmService() {
        super("");
    }
    PreferenceDatabase prefs;
    /**
     * Replaced in onCreate by PreferenceDatabase.getAllPrefs(); keys missing from the map read as
     * null.
     */
    Map<String, String> settings =new HashMap<>();
    @Override
    public void onCreate() {
        prefs=new PreferenceDatabase(this);
        settings=prefs.getAllPrefs();

        super.onCreate();
    }

    /**
     * The service is started, not bound, so no binder is offered.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final Calendar current = Calendar.getInstance();
        // allLoadedFeasts is used twice: it is filtered to today's celebrations for the daily
        // text, and it is passed to getNameDayContacts to match contacts.
        final ArrayList<Feast> allLoadedFeasts = EortologioFragment.buildCelebrationList();
        final ArrayList<Feast> celebrations = EortologioFragment.getCelebrationsForDate(allLoadedFeasts, EortologioUtils.getDayOfMonth(current), EortologioUtils.getMonth(current), current.get(Calendar.YEAR), this);
        String notifications_new_message = settings.get("notifications_new_message");
        // Boolean.parseBoolean treats only "true" (any case) as true. An absent key counts as
        // enabled, so contact notifications are on until the preference is saved as something
        // else.
        if (notifications_new_message != null ? Boolean.parseBoolean(notifications_new_message) : true) {
            // Without READ_CONTACTS all three contact groups are skipped silently; the daily
            // notification below still runs.
            hasContactsPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
            if (hasContactsPermission) {
                List<ContactEvent> nameDays;

                nameDays = EortologioUtils.getNameDayContacts(this,settings, current, allLoadedFeasts);
                List<ContactEvent> birthdays = ContactDateReader.loadBirthdayEvents(current, this);
                List<ContactEvent> anniversaries = ContactDateReader.loadAnniversaryEvents(current, this);
                // Each group follows one pattern. i counts every event, including those skipped
                // for an empty name. The event where i equals the list size posts its own
                // notification and, when i is above 1, a summary of the lines collected so far
                // under a fixed id.
                if (nameDays.size() > 0) {
                    int i=0;
                    ArrayList<String> nnamedays = new ArrayList<>();
                    for (ContactEvent event : nameDays) {
                        i++;
                        String name = event.getName();
                        if (!TextUtils.isEmpty(name)) {
                            boolean isLocalRecord=false;
                            // A "db_" prefix marks the app's own record and is stripped before
                            // display.
                            if (name.startsWith("db_")) {
                                isLocalRecord=true;
                                name = name.substring(3);
                            }


                            nnamedays.add("🎁 " + name);
                            String title = getResources().getString(R.string.name_day);
                            Uri sound = event.getUri();
                            int contactId = event.getId();
                            // A zero contact id falls back to 77777 plus the position, so rows
                            // without an id still get distinct notification ids; the second such
                            // event gets 77779.
                            if(contactId==0){
                                contactId=77777+i;
                            }
                            // Both branches post the same per-contact notification; only the last
                            // event also adds the summary.
                            if (i < nameDays.size()) {
                                NotificationHelper.showNotification(this, getApplicationContext(), name, null, title, contactId, isLocalRecord, getResources().getString(R.string.name_days), contactId, R.color.Pomegranate, sound, R.drawable.ic_menu_eortologio,false);
                            } else {
                                NotificationHelper.showNotification(this, getApplicationContext(), name, null, title, contactId, isLocalRecord, getResources().getString(R.string.name_days),  contactId, R.color.Pomegranate, sound, R.drawable.ic_menu_eortologio,false);
                                if (i > 1) {
                                    // The fixed id 9999991 makes each run's name-day summary
                                    // replace the previous one.
                                    NotificationHelper.showNotification(this, getApplicationContext(), "", nnamedays, "", contactId, isLocalRecord, getResources().getString(R.string.name_days), 9999991, R.color.Pomegranate, sound, R.drawable.ic_menu_eortologio, true);
                                }
                            }
                        }
                    }
                }
                if (birthdays.size() > 0) {
                    int i=0;
                    ArrayList<String> nbirthdays = new ArrayList<>();
                    for (ContactEvent event : birthdays) {
                        i++;
                        String birth = event.getName();
                        String title = getResources().getString(R.string.title_birthdays);
                        Uri sound = event.getUri();
                        if (!TextUtils.isEmpty(birth)) {
                            boolean isLocalRecord=false;
                            if (birth.startsWith("db_")) {
                                isLocalRecord=true;
                                birth = birth.substring(3);
                            }
                            nbirthdays.add("🎂 " + birth);
                            int contactId = event.getId();
                            // Birthday ids are multiplied by 10 when posted, which keeps them
                            // apart from the same contact's name-day id. Contact 42 posts as 420,
                            // and a zero id at position 3 becomes 88891 and posts as 888910.
                            if(contactId==0){
                                contactId=88888+i;
                            }
                            if (i < birthdays.size()) {
                                NotificationHelper.showNotification(this, getApplicationContext(), birth, null, title, contactId, isLocalRecord, getResources().getString(R.string.title_birthdays),  contactId * 10, R.color.Belizehole, sound, R.drawable.ic_menu_genethlia,false);
                            } else {
                                NotificationHelper.showNotification(this, getApplicationContext(), birth, null, title, contactId, isLocalRecord, getResources().getString(R.string.title_birthdays),  contactId * 10, R.color.Belizehole, sound, R.drawable.ic_menu_genethlia,false);
                                if (i > 1) {
                                    NotificationHelper.showNotification(this, getApplicationContext(), birth, nbirthdays, title, contactId, isLocalRecord, getResources().getString(R.string.title_birthdays), 9999992, R.color.Belizehole, sound, R.drawable.ic_menu_genethlia, true);
                                }
                            }
                        }
                    }
                }
                if (anniversaries.size() > 0) {
                    int i=0;
                    ArrayList<String> nanniversaries = new ArrayList<>();
                    for (ContactEvent event : anniversaries) {
                        i++;
                        String anniv = event.getName();
                        if (!TextUtils.isEmpty(anniv)) {
                            boolean isLocalRecord=false;
                            // Anniversaries mark local records with "db1_" rather than "db_", so
                            // four characters are stripped.
                            if (anniv.startsWith("db1_")) {
                                isLocalRecord=true;
                                anniv = anniv.substring(4);
                            }
                            String title = getResources().getString(R.string.title_anniv);
                            Uri sound = event.getUri();
                            int contactId = event.getId();
                            nanniversaries.add("💍 " + anniv);
                            // Anniversary ids are multiplied by 100 when posted; a zero id at
                            // position 1 becomes 100000 and posts as 10000000.
                            if(contactId==0){
                                contactId= 99999+i;
                            }
                            if (i < anniversaries.size()) {
                                NotificationHelper.showNotification(this, getApplicationContext(), anniv, null, title, contactId, isLocalRecord, getResources().getString(R.string.title_anniv),  contactId * 100, R.color.Orange, sound, R.drawable.calendar_heart,false);
                            } else {
                                NotificationHelper.showNotification(this, getApplicationContext(), anniv, null, title, contactId, isLocalRecord, getResources().getString(R.string.title_anniv),  contactId * 100, R.color.Orange, sound, R.drawable.calendar_heart,false);
                                if (i > 1) {
                                    NotificationHelper.showNotification(this, getApplicationContext(), anniv, nanniversaries, title, contactId, isLocalRecord, getResources().getString(R.string.title_anniv), 9999993, R.color.Orange, sound, R.drawable.calendar_heart, true);
                                }

                            }
                        }
                    }
                }
            }
        }

        String notifiactons_daily = settings.get("notifications_daily");
        // Absent or "true" enables the daily notification, and it does not depend on the contacts
        // permission.
        if (notifiactons_daily != null ? Boolean.parseBoolean(notifiactons_daily) : true) {
            final List<String> feastNames = EortologioUtils.getFeastNames(celebrations);
            final List<String> names = EortologioUtils.getNamesForDate(EortologioUtils.getDateKey(current), this);
            // Names for the date key and feast names are merged into one list before
            // buildNotificationText turns them into the body.
            final List<String> allNames= EortologioUtils.mergeNames(names, feastNames);
            final StringBuilder notificationText = EortologioUtils.buildNotificationText(allNames);
            CharSequence description = BulletTextUtils.getDateDescription(current.get(Calendar.DAY_OF_MONTH), current.get(Calendar.MONTH), current.get(Calendar.YEAR), this);
            CharSequence textTitle = getResources().getString(R.string.daily_notif_title);
            CharSequence textContent = notificationText.toString();
            // An empty body is replaced by the no_important_name_day text, so days without names
            // still get a daily notification.
            if (textContent.toString().equals("")) {
                textContent = getResources().getString(R.string.no_important_name_day);
            }

            if (!TextUtils.isEmpty(description)) {
                StringBuilder render_description = new StringBuilder();
                // When a date description exists it follows the names after a blank line.
                textContent = render_description.append(textContent).append("\n\n").append(description);

            }
            // The fixed id 9003 makes each day's notification replace the previous one.
            NotificationHelper.showNotification(this, getApplicationContext(), textTitle.toString(), null, textContent.toString(), 0, false, getResources().getString(R.string.names), 9003, R.color.Greensea,null,R.drawable.calendar_plus,false);
        }

        // When the alarm triggered this run, it is at or after notif_time, so scheduleAlarm lands
        // on the next day.
        AlarmReceiver.scheduleAlarm(this);
        stopSelf();

    }
}
