/*
 * Checks the app's notification setup under Robolectric: the channels and daily alarm the app arms
 * at start, the arming rules, and which notifications the alarm's job and service post for today's
 * contacts and name days. setUp resets the static loader shared with other tests, opens the
 * preference store the alarm code reads, and takes shadows of the alarm and notification managers
 * for inspection. Contacts added through ContactsProviderStandIn return ids, and notification ids
 * are derived from them, so tests fetch each notification by computed id and check its channel
 * with assertChannel.
 */
package com.alnoro.eortologio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Event;

import com.alnoro.eortologio.ui.eortologio.EortologioUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

import app.calendar.BulletTextUtils;
import birthday.BirthdayLoader;
import v3.BirthdayRecord;
import app.calendar.PreferenceDatabase;
import contacts.ContactsProviderStandIn;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private Application app;
    /**
     * Preferences are written as strings, booleans included ("true"/"false").
     */
    private PreferenceDatabase store;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notes;

    @Before
    public void setUp() {
        TestHost.install();
        // Cleared so a loader left by another test class does not carry over.
        MainActivity.dataLoader = null;
        app = RuntimeEnvironment.getApplication();
        store = new PreferenceDatabase(app);
        alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
        notes = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class));
    }

    @Test
    public void appStartCreatesTheFourChannels() {
        HashSet<String> ids = new HashSet<>();
        // The shadow returns plain objects, hence the cast to read each id.
        for (Object c : notes.getNotificationChannels()) {
            ids.add(((NotificationChannel) c).getId());
        }
        assertEquals(new HashSet<>(Arrays.asList(app.getString(R.string.name_days), app.getString(R.string.title_birthdays),
                app.getString(R.string.title_anniv), app.getString(R.string.names))), ids);
        // Only the daily names channel is checked for high importance.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, app.getSystemService(NotificationManager.class).getNotificationChannel(app.getString(R.string.names)).getImportance());
    }

    @Test
    public void appStartArmsTheDailyAlarmAtNineOClock() {
        Calendar expected = Calendar.getInstance();
        expected.set(Calendar.HOUR_OF_DAY, 9);
        expected.set(Calendar.MINUTE, 0);
        expected.set(Calendar.SECOND, 0);
        expected.set(Calendar.MILLISECOND, 0);
        // At 10:15 today's 9:00 has passed, so the expected alarm is 9:00 tomorrow.
        if (expected.getTimeInMillis() <= System.currentTimeMillis()) {
            expected.add(Calendar.DATE, 1);
        }
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(expected.getTimeInMillis(), alarm.getTriggerAtMs());
        // The saved intent shows which receiver and action the alarm targets.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
        assertEquals("com.alnoro.BroadcastReceiver.eortplus", fired.getAction());
    }

    @Test
    public void armingRules() {
        // A time already passed today goes to tomorrow.
        Calendar now = Calendar.getInstance();
        // Setting the current minute makes the trigger, at second 0, already past: at 14:37:25 it
        // lands on 14:37:00 tomorrow.
        store.putPref("notif_time", new SimpleDateFormat("HH:mm", Locale.US).format(now.getTime()));
        AlarmReceiver.scheduleAlarm(app);
        Calendar tomorrow = (Calendar) now.clone();
        tomorrow.set(Calendar.SECOND, 0);
        tomorrow.set(Calendar.MILLISECOND, 0);
        tomorrow.add(Calendar.DATE, 1);
        assertEquals(tomorrow.getTimeInMillis(), alarms.peekNextScheduledAlarm().getTriggerAtMs());

        // Both switches off cancels it.
        AlarmReceiver.cancelAlarm(app);
        assertNull(alarms.peekNextScheduledAlarm());

        // Alarm-clock mode: an alarm clock that opens AlarmActivity.
        store.putPref("alter_notif", "true");
        AlarmReceiver.scheduleAlarm(app);
        // Alarm-clock mode registers an alarm clock instead, at the same time.
        AlarmManager.AlarmClockInfo clock = app.getSystemService(AlarmManager.class).getNextAlarmClock();
        assertEquals(tomorrow.getTimeInMillis(), clock.getTriggerTime());
        assertEquals(AlarmActivity.class.getName(), shadowOf(clock.getShowIntent()).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void alarmPostsContactAndDailyNotifications() throws Exception {
        long[] ids = addContactsForToday();
        // A birthday kept in the app's own list: its "db_" marker is dropped and its id moved by 123456.
        BirthdayLoader local = new BirthdayLoader(app);
        // Year 1990 with today's month and day, so the birthday falls today.
        local.insert(new BirthdayRecord("Ω", new SimpleDateFormat("1990-MM-dd", Locale.US).format(new Date()), null, null));
        Intent alarm = new Intent("com.alnoro.BroadcastReceiver.eortplus").putExtra("soundUri", "content://settings/system/notification_sound");
        new AlarmReceiver().onReceive(app, alarm);
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        // The receiver hands the work to a job with id 0, which is then run directly with null
        // parameters.
        assertEquals(AlarmServiceJob.class.getName(), scheduler.getPendingJob(0).getService().getClassName());
        Robolectric.buildService(AlarmServiceJob.class).create().get().onStartJob(null);

        // Name-day notifications use the contact id, birthdays id × 10, anniversaries id × 100.
        assertChannel((int) ids[0], R.string.name_days);
        assertChannel((int) ids[1] * 10, R.string.title_birthdays);
        assertChannel((int) ids[2] * 10, R.string.title_birthdays);
        // The birthday notifications get a group summary under id 9999992.
        assertTrue((notes.getNotification(9999992).flags & Notification.FLAG_GROUP_SUMMARY) != 0);
        Notification own = assertChannel(local.getAll().get(0).id * 10 + 123456, R.string.title_birthdays);
        assertEquals("Ω", own.extras.getString(Notification.EXTRA_TITLE));
        assertChannel((int) ids[3] * 100, R.string.title_anniv);
        // No notification is posted under 9999991.
        assertNull(notes.getNotification(9999991));

        // The daily names notification uses the fixed id 9003.
        Notification daily = assertChannel(9003, R.string.names);
        String text = daily.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        Calendar today = Calendar.getInstance();
        for (String name : EortologioUtils.getNamesForDate(EortologioUtils.getDateKey(today), app)) {
            assertTrue(text.contains(name));
        }
        assertTrue(text.contains(BulletTextUtils.getDateDescription(today.get(Calendar.DAY_OF_MONTH), today.get(Calendar.MONTH), today.get(Calendar.YEAR), app)));
        // Seven in all: name day, two birthdays, their summary, the stored birthday, the
        // anniversary and the daily one.
        assertEquals(7, notes.size());
    }

    @Test
    public void switchesAndPermissionDecideWhatPosts() throws Exception {
        addContactsForToday();
        // {notifications_new_message, notifications_daily, contacts granted} -> {contact notifications, daily}
        String[][] cases = {{"false", "true", "true"}, {"true", "false", "true"}, {"true", "true", "false"}};
        for (String[] c : cases) {
            store.putPref("notifications_new_message", c[0]);
            store.putPref("notifications_daily", c[1]);
            // Granting or denying per case so the permission follows the third value.
            if (Boolean.parseBoolean(c[2])) {
                TestHost.grantContacts();
            } else {
                shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);
            }
            // Contact notifications need both the switch and the contacts permission.
            boolean contacts = Boolean.parseBoolean(c[0]) && Boolean.parseBoolean(c[2]);
            boolean daily = Boolean.parseBoolean(c[1]);
            // The job (API 26+) and the service (older APIs) follow the same rules.
            for (int run = 0; run < 2; run++) {
                // Cleared before each run so the counts only reflect that run.
                app.getSystemService(NotificationManager.class).cancelAll();
                if (run == 0) {
                    Robolectric.buildService(AlarmServiceJob.class).create().get().onStartJob(null);
                } else {
                    Robolectric.buildService(AlarmService.class).create().get().onHandleIntent(null);
                }
                assertEquals(Arrays.toString(c), contacts, notes.getNotification(9999992) != null);
                assertEquals(Arrays.toString(c), daily, notes.getNotification(9003) != null);
                // Five contact notifications here: name day, two birthdays, summary and
                // anniversary, since no stored birthday exists.
                assertEquals(Arrays.toString(c), (contacts ? 5 : 0) + (daily ? 1 : 0), notes.size());
            }
        }
    }

    /**
     * Fails with the id in the message when nothing was posted under it, and returns the
     * notification for further checks.
     */
    private Notification assertChannel(int id, int channel) {
        Notification n = notes.getNotification(id);
        assertNotNull("notification " + id, n);
        assertEquals(app.getString(channel), n.getChannelId());
        return n;
    }

    /** A contact with a name day set for today, two with a birthday and one with an anniversary today. */
    private long[] addContactsForToday() throws Exception {
        TestHost.grantContacts();
        Calendar today = Calendar.getInstance();
        // Birth year 1980 with today's month and day, e.g. "1980-03-07".
        String date = new SimpleDateFormat("1980-MM-dd", Locale.US).format(today.getTime());
        // No event on this contact; its name day comes from the preferences keyed by its id.
        long nameDay = ContactsProviderStandIn.addContact(app, "Ξ Α", "Ξ", "Α", null, 0, null, null, null);
        store.putPref("eorti_type_" + nameDay, "fixed");
        store.putPref("eorti_d_" + nameDay, String.valueOf(today.get(Calendar.DAY_OF_MONTH)));
        // Stored zero-based, as Calendar.MONTH gives it.
        store.putPref("eorti_m_" + nameDay, String.valueOf(today.get(Calendar.MONTH)));
        // Callers index this array: 0 name day, 1 and 2 birthdays, 3 anniversary.
        return new long[]{nameDay,
                ContactsProviderStandIn.addContact(app, "Ξ Β", "Ξ", "Β", date, Event.TYPE_BIRTHDAY, null, null, null),
                ContactsProviderStandIn.addContact(app, "Ξ Γ", "Ξ", "Γ", date, Event.TYPE_BIRTHDAY, null, null, null),
                ContactsProviderStandIn.addContact(app, "Ξ Δ", "Ξ", "Δ", date, Event.TYPE_ANNIVERSARY, null, null, null)};
    }

    @Test
    public void alarmSkipsAStoredBirthdayWithAnUnreadableDate() {
        TestHost.grantContacts();
        BirthdayLoader local = new BirthdayLoader(app);
        // Its date is not in year-month-day form, and it is inserted first.
        local.insert(new BirthdayRecord("Ψ", "άγνωστη", null, null));
        local.insert(new BirthdayRecord("Ω", new SimpleDateFormat("1990-MM-dd", Locale.US).format(new Date()), null, null));
        Robolectric.buildService(AlarmServiceJob.class).create().get().onStartJob(null);
        // The record at index 1 is the readable one, and its notification must still be posted.
        Notification own = assertChannel(local.getAll().get(1).id * 10 + 123456, R.string.title_birthdays);
        assertEquals("Ω", own.extras.getString(Notification.EXTRA_TITLE));
    }
}
