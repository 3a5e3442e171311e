/*
 * Used from API 26 to do the day's notification work inside a scheduled job. onStartJob does
 * everything synchronously and returns false, so the job is over when the method returns. settings
 * is loaded once in onCreate. If notifications_new_message and READ_CONTACTS both allow it,
 * contact name days, birthdays and anniversaries each get per-contact notifications and a summary
 * when there are two or more. notifications_daily separately controls one notification of today's
 * names and feasts. AlarmReceiver.scheduleAlarm runs at the end to arm the next alarm.
 */
package com.alnoro.eortologio;

import android.Manifest;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.pm.PackageManager;
import android.net.Uri;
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

public class AlarmServiceJob extends JobService {
    PreferenceDatabase prefs;
    /**
     * Replaced in onCreate by the full preference map; keys missing from it read as null.
     */
    Map<String, String> settings =new HashMap<>();
    @Override
    public void onCreate() {
        prefs=new PreferenceDatabase(this);
        settings=prefs.getAllPrefs();

        super.onCreate();
    }
    /**
     * JobService callbacks run on the main thread, so the contact queries and preference reads
     * below all finish before this returns.
     */
    @Override
    public boolean onStartJob(JobParameters jobParameters) {

        final Calendar current = Calendar.getInstance();
        final ArrayList<Feast> allLoadedFeasts = EortologioFragment.buildCelebrationList();
        // Today's celebrations are filtered from the full feast list, which is also reused to
        // match contacts to name days.
        final ArrayList<Feast> celebrations = EortologioFragment.getCelebrationsForDate(allLoadedFeasts, EortologioUtils.getDayOfMonth(current), EortologioUtils.getMonth(current), current.get(Calendar.YEAR), this);
        String notifications_new_message = settings.get("notifications_new_message");
        // parseBoolean accepts only "true" (ignoring case); a missing key counts as enabled.
        if (notifications_new_message != null ? Boolean.parseBoolean(notifications_new_message) : true) {
            boolean hasContactsPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
            // READ_CONTACTS is checked on each run; without it all three contact groups are
            // skipped, but the daily notification can still post.
            if (hasContactsPermission) {
                List<ContactEvent> birthdays, anniversaries, nameDays;

                nameDays = EortologioUtils.getNameDayContacts(this,settings, current, allLoadedFeasts);
                birthdays = ContactDateReader.loadBirthdayEvents(current, this);
                anniversaries = ContactDateReader.loadAnniversaryEvents(current, this);
                // In each group, i counts every event even when its name is empty and it is
                // skipped. The event where i reaches the list size posts its own notification and,
                // if i > 1, a group summary built from the lines collected so far.
                if (nameDays.size() > 0) {
                    int i=0;
                    ArrayList<String> nnamedays = new ArrayList<>();
                    for (ContactEvent event : nameDays) {
                        i++;
                        String name = event.getName();
                        if (!TextUtils.isEmpty(name)) {
                            boolean isLocalRecord=false;
                            // Records stored by the app carry this prefix; it is removed from the
                            // shown name and passed to NotificationHelper as isLocalRecord.
                            if (name.startsWith("db_")) {
                                isLocalRecord=true;
                                name = name.substring(3);
                            }
                            String title = getResources().getString(R.string.name_day);
                            Uri sound = event.getUri();
                            int contactId = event.getId();
                            // Events with id 0 get 77777 plus their position; the first such event
                            // gets 77778.
                            if(contactId==0){
                                contactId=77777+i;
                            }
                            nnamedays.add("🎁 " + name);
                            // Every event posts its own notification; only the last adds the
                            // summary below.
                            if (i < nameDays.size()) {
                                NotificationHelper.showNotification(this, getApplicationContext(),  name,null, title, contactId, isLocalRecord, getResources().getString(R.string.name_days), contactId, R.color.Pomegranate, sound, R.drawable.ic_menu_eortologio,false);
                            } else {
                                NotificationHelper.showNotification(this, getApplicationContext(),  name,null, title, contactId, isLocalRecord, getResources().getString(R.string.name_days), contactId, R.color.Pomegranate, sound, R.drawable.ic_menu_eortologio,false);
                                if (i > 1) {
                                    // The fixed id 9999991 means a later name-day summary replaces
                                    // an earlier one.
                                    NotificationHelper.showNotification(this, getApplicationContext(),  name, nnamedays, title, contactId, isLocalRecord, getResources().getString(R.string.name_days), 9999991, R.color.Pomegranate, sound, R.drawable.ic_menu_eortologio, true);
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
                        if (!TextUtils.isEmpty(birth)) {
                            boolean isLocalRecord=false;
                            if (birth.startsWith("db_")) {
                                isLocalRecord=true;
                                birth = birth.substring(3);
                            }
                            String title = getResources().getString(R.string.title_birthdays);
                            Uri sound = event.getUri();
                            int contactId = event.getId();
                            // The fallback is 88888 plus the position, and the posted id is ten
                            // times that: position 2 gives 88890, posted as 888900. Real contact
                            // ids are also multiplied by 10.
                            if(contactId==0){
                                contactId=88888+i;
                            }
                            nbirthdays.add("🎁 " + birth);
                            if (i < birthdays.size()) {
                                NotificationHelper.showNotification(this, getApplicationContext(),  birth,null, title, contactId, isLocalRecord, getResources().getString(R.string.title_birthdays),  contactId * 10, R.color.Belizehole, sound, R.drawable.ic_menu_genethlia,false);
                            } else {
                                NotificationHelper.showNotification(this, getApplicationContext(),  birth,null, title, contactId, isLocalRecord, getResources().getString(R.string.title_birthdays),  contactId * 10, R.color.Belizehole, sound, R.drawable.ic_menu_genethlia,false);
                                if (i > 1) {
                                    // Summary ids 9999991, 9999992 and 9999993 differ per group,
                                    // so the three summaries never replace each other.
                                    NotificationHelper.showNotification(this, getApplicationContext(),  birth, nbirthdays, title, contactId, isLocalRecord, getResources().getString(R.string.title_birthdays), 9999992, R.color.Belizehole, sound, R.drawable.ic_menu_genethlia, true);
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
                            // Anniversary records use the four-character "db1_" as their
                            // local-record prefix.
                            if (anniv.startsWith("db1_")) {
                                isLocalRecord=true;
                                anniv = anniv.substring(4);
                            }
                            String title = getResources().getString(R.string.title_anniv);
                            Uri sound = event.getUri();
                            int contactId = event.getId();
                            if(contactId==0){
                                // Anniversary fallback ids are 99999 plus the position and are
                                // posted multiplied by 100; position 2 gives 100001, posted as
                                // 10000100.
                                contactId=99999+i;
                            }
                            nanniversaries.add("🎁 " + anniv);
                            if (i < anniversaries.size()) {
                                NotificationHelper.showNotification(this, getApplicationContext(),  anniv,null, title, contactId, isLocalRecord, getResources().getString(R.string.title_anniv),  contactId * 100, R.color.Orange, sound, R.drawable.calendar_heart,false);
                            } else {
                                NotificationHelper.showNotification(this, getApplicationContext(),  anniv,null, title, contactId, isLocalRecord, getResources().getString(R.string.title_anniv),  contactId * 100, R.color.Orange, sound, R.drawable.calendar_heart,false);
                                if (i > 1) {
                                    NotificationHelper.showNotification(this, getApplicationContext(),  anniv, nanniversaries, title, contactId, isLocalRecord, getResources().getString(R.string.title_anniv), 9999993, R.color.Orange, sound, R.drawable.calendar_heart, true);
                                }
                            }

                        }
                    }

                }


            }
        }

        final String notifiactons_daily = settings.get("notifications_daily");
        // The daily notification is on when notifications_daily is absent or "true", whatever the
        // contacts permission.
        if (notifiactons_daily != null ? Boolean.parseBoolean(notifiactons_daily) : true) {
            final List<String> feastNames = EortologioUtils.getFeastNames(celebrations);
            final List<String> names = EortologioUtils.getNamesForDate(EortologioUtils.getDateKey(current), this);
            // Names for today's date key and the feast names are merged, then turned into the
            // notification body.
            final List<String> allNames = EortologioUtils.mergeNames(names, feastNames);
            CharSequence description = BulletTextUtils.getDateDescription(current.get(Calendar.DAY_OF_MONTH), current.get(Calendar.MONTH), current.get(Calendar.YEAR), this);
            final StringBuilder notificationText = EortologioUtils.buildNotificationText(allNames);
            CharSequence textTitle = getResources().getString(R.string.daily_notif_title);
            CharSequence textContent = notificationText.toString();
            // Falls back to no_important_name_day so days without names still get a body.
            if (textContent.toString().equals("")) {
                textContent = getResources().getString(R.string.no_important_name_day);
            }
            if (!TextUtils.isEmpty(description)) {
                StringBuilder render_description = new StringBuilder();
                // A non-empty date description is appended after a blank line.
                textContent = render_description.append(textContent).append("\n\n").append(description);

            }
            // The id 9003 is fixed, so each daily notification replaces the one before.
            NotificationHelper.showNotification(this, getApplicationContext(),  textTitle.toString(),null,   textContent.toString(), 0, false, getResources().getString(R.string.names), 9003, R.color.Greensea,null,R.drawable.calendar_plus,false);
        }
        // Each job run arms the next alarm; run at or after notif_time, scheduleAlarm picks
        // tomorrow.
        AlarmReceiver.scheduleAlarm(this);
        stopSelf();
        // False tells the scheduler the work is done and jobFinished need not be called.
        return false;
    }

    /**
     * Returning false means a job stopped by the system is not retried.
     */
    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }
}
