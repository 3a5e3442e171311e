/*
 * Schedules, receives and cancels the app's once-a-day notification alarm. scheduleAlarm reads
 * notif_time and alter_notif from PreferenceDatabase and registers either an exact broadcast back
 * to this receiver or a system alarm clock that opens AlarmActivity. onReceive sends the app's own
 * action and the time, date and package-replaced broadcasts to handleAlarm. handleAlarm may start
 * the notification work and then calls scheduleAlarm again, so each firing arms the next one.
 */
package com.alnoro.eortologio;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Objects;

import app.calendar.PreferenceDatabase;

public class AlarmReceiver extends BroadcastReceiver {
    /**
     * Last broadcast PendingIntent built by scheduleAlarm; replaced on every call.
     */
    private static PendingIntent pendingIntent;
    /**
     * Assigned by scheduleAlarm; null in this process until that has run once.
     */
    static AlarmManager alarmManager;

    /**
     * Rebuilds the same broadcast PendingIntent as scheduleAlarm (request code 0, same action and
     * component, same flag) so it matches the one registered and cancels it.
     */
    public static void cancelAlarm(Context context) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction("com.alnoro.BroadcastReceiver.eortplus");
        PendingIntent broadcastIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        Objects.requireNonNull(manager);
        manager.cancel(broadcastIntent);
    }

    /**
     * Cancels the alarm clock set by showAlarmClock. It matches because request code 0, the
     * AlarmActivity component and FLAG_IMMUTABLE are the same, and extras play no part in
     * PendingIntent matching.
     */
    public static void cancelAlarmActivity(Context context) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmActivity.class);
        PendingIntent activityIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        Objects.requireNonNull(manager);
        manager.cancel(activityIntent);
    }

    /**
     * The partial wake lock keeps the CPU awake while the work is handed off and the next alarm is
     * set. It is released in finally even if a step throws, and its 5-second timeout ends it
     * regardless.
     */
    private void handleAlarm(Intent intent, Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        Objects.requireNonNull(pm);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "eortologio:Alarm");
        //Acquire the lock
        wl.acquire(5 * 1000L);
        try {
            Uri sound;
            String soundUriString = intent.getStringExtra("soundUri");
            PreferenceDatabase preferenceDatabase=new PreferenceDatabase(context);
            HashMap<String, String> settings = preferenceDatabase.getAllPrefs();
            // Broadcasts built by scheduleAlarm carry soundUri as a string. System time, date and
            // package broadcasts do not, so they fall back to the
            // notifications_new_message_ringtone preference or the default notification sound.
            if (soundUriString == null) {
                sound = Settings.System.DEFAULT_NOTIFICATION_URI;
                String notifications_new_message_ringtone = settings.get("notifications_new_message_ringtone");
                if (notifications_new_message_ringtone != null) {
                    sound = Uri.parse(notifications_new_message_ringtone);
                }
            } else {
                sound = Uri.parse(soundUriString);
            // This branch runs only for broadcasts carrying soundUri, i.e. those built by
            // scheduleAlarm. Time and date changes skip the notification work and only reach the
            // rescheduling below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ComponentName componentName = new ComponentName(context, AlarmServiceJob.class);
                // Job id 0 is also used by AlarmActivity; scheduling a job with an id that is
                // already pending replaces that job instead of adding a second one.
                JobInfo.Builder builder = new JobInfo.Builder(0, componentName);
                builder.setMinimumLatency(1000L);
                builder.setOverrideDeadline(3000L);
                JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
                Objects.requireNonNull(jobScheduler);
                jobScheduler.schedule(builder.build());
            } else {
                Intent i = new Intent(context, AlarmService.class);
                context.startService(i);
            }

            }
            // Rearms for the next occurrence of notif_time; after a clock or time-zone change this
            // moves the alarm to the new local time.
            scheduleAlarm(context);
        } finally {
            wl.release();
        }
    }

    /**
     * setAlarmClock shows the alarm to the user as upcoming and fires even in idle. When it fires
     * it launches AlarmActivity instead of broadcasting to this receiver; the same PendingIntent
     * is also the info's show intent.
     */
    static void showAlarmClock(Context context, Calendar target) {

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmActivity.class);
        PendingIntent activityIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        android.app.AlarmManager.AlarmClockInfo info = new android.app.AlarmManager.AlarmClockInfo(target.getTimeInMillis(), activityIntent);
        if (alarmManager != null) {
            alarmManager.setAlarmClock(info, activityIntent);
        }
    }

    public static void scheduleAlarm(Context context) {

        final Calendar target = Calendar.getInstance();
        final Calendar current = Calendar.getInstance();
        target.setTimeInMillis(System.currentTimeMillis());
        PreferenceDatabase preferenceDatabase=new PreferenceDatabase(context);
        HashMap<String, String> settings = preferenceDatabase.getAllPrefs();

        String notif_time = settings.get("notif_time");
        if(notif_time==null) notif_time="09:00";
        // notif_time must be "H:M" with integer parts and defaults to "09:00"; any other shape
        // throws from the index or from parseInt.
        String[] separated = notif_time.split(":");
        int hour = Integer.parseInt(separated[0]);
        int min = Integer.parseInt(separated[1]);
        target.set(Calendar.HOUR_OF_DAY, hour);
        target.set(Calendar.MINUTE, min);
        target.set(Calendar.SECOND, 0);
        target.set(Calendar.MILLISECOND, 0);
        // Only current's milliseconds are cleared, so the comparison works to the second. With
        // notif_time 09:00 at 09:00:00.400, target equals current and moves to tomorrow; at 10:15
        // it is also tomorrow; at 08:30 it stays today.
        current.set(Calendar.MILLISECOND, 0);
        if (target.getTimeInMillis() <= current.getTimeInMillis()) {
            target.add(Calendar.DATE, 1);
        }

        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);

        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.setAction("com.alnoro.BroadcastReceiver.eortplus");

        Uri sound;
        sound = Settings.System.DEFAULT_NOTIFICATION_URI;
        String notifications_new_message_ringtone = settings.get("notifications_new_message_ringtone");
        if (notifications_new_message_ringtone != null) {
            sound = Uri.parse(notifications_new_message_ringtone);;
        }
        // putExtras below runs after these calls and overwrites soundUri, here a Uri, with its
        // string form, so handleAlarm can read it with getStringExtra.
        intent.putExtra("soundUri",sound);
        intent.putExtra("hour",String.valueOf(hour));
        intent.putExtra("minute",String.valueOf(min));
        Bundle extras=new Bundle();
        extras.putString("soundUri",String.valueOf(sound));
        extras.putString("hour",String.valueOf(hour));
        extras.putString("minute",String.valueOf(min));
        intent.putExtras(extras);


        // Request code 0, the action and the component must stay in step with cancelAlarm, which
        // rebuilds this PendingIntent to cancel it.
        pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        String alter_notif = settings.get("alter_notif");

        // An absent alter_notif, or any value other than "true", selects the exact broadcast alarm
        // and clears an earlier alarm clock; "true" selects the alarm-clock path.
        if (alter_notif != null ?!Boolean.parseBoolean(alter_notif):true) {
            cancelAlarmActivity(context);
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, target.getTimeInMillis(), pendingIntent);

        }else{

                showAlarmClock(context, target);

        }

    }

    /**
     * A null action throws from requireNonNull; actions other than the five listed are ignored.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Objects.requireNonNull(action);
        switch (action) {
            case "com.alnoro.BroadcastReceiver.eortplus":
            case "android.intent.action.TIMEZONE_CHANGED":
            case "android.intent.action.TIME_SET":
            case "android.intent.action.DATE_CHANGED":
            case "android.intent.action.MY_PACKAGE_REPLACED":
                handleAlarm(intent, context);
                break;
        }
    }
}
