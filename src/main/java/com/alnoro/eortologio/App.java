/*
 * Runs on every process start. On API 26+ it removes stale notification channels and creates the
 * four channels the notifications use, then it applies the saved theme and arms the daily alarm.
 * Cleanup and creation follow one rule: each channel's id is the same localized label as its name.
 * So a channel whose name matches one of the four labels but whose id differs is deleted before
 * the four are created.
 */
package com.alnoro.eortologio;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;

import androidx.preference.PreferenceManager;
import androidx.appcompat.app.AppCompatDelegate;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.calendar.NotificationHelper;

public class App extends Application {


        @Override
        public void onCreate() {
            super.onCreate();
            // Channels only exist from API 26; the theme switch below applies on every version.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                List<NotificationChannel> channels = new ArrayList<>();
                Objects.requireNonNull(manager);
                List<NotificationChannel> notificationChannels = manager.getNotificationChannels();
                // Each existing channel's name is compared with the name_days, names,
                // title_birthdays and title_anniv labels, and channels with other names are left
                // alone. For example, a channel named with the current birthdays label but
                // registered under another id is deleted.
                if (notificationChannels.size() > 0) {
                    for (int i = 0; i < notificationChannels.size(); i++) {
                        String notificationChannelsid = notificationChannels.get(i).getId();
                        CharSequence notificationChannelsname = notificationChannels.get(i).getName();

                        if (notificationChannelsname.equals(getResources().getString(R.string.name_days))) {

                            if (!notificationChannelsid.equals(getResources().getString(R.string.name_days))) {
                                manager.deleteNotificationChannel(notificationChannelsid);

                            }
                        } else if (notificationChannelsname.equals(getResources().getString(R.string.names))) {
                            if (!notificationChannelsid.equals(getResources().getString(R.string.names))) {
                                manager.deleteNotificationChannel(notificationChannelsid);

                            }
                        } else if (notificationChannelsname.equals(getResources().getString(R.string.title_birthdays))) {
                            if (!notificationChannelsid.equals(getResources().getString(R.string.title_birthdays))) {
                                manager.deleteNotificationChannel(notificationChannelsid);

                            }
                        } else if (notificationChannelsname.equals(getResources().getString(R.string.title_anniv))) {
                            if (!notificationChannelsid.equals(getResources().getString(R.string.title_anniv))) {
                                manager.deleteNotificationChannel(notificationChannelsid);

                            }
                        }

                    }
                }

                // Each channel is created with the same label the services pass to
                // NotificationHelper.showNotification. Creating a channel whose id already exists
                // only updates its name and description, so settings the user changed are kept.
                channels.add(NotificationHelper.createChannel(this, getResources().getString(R.string.name_days), R.string.contacts_with_name_day, Color.RED, getResources().getString(R.string.name_days)));
                channels.add(NotificationHelper.createChannel(this, getResources().getString(R.string.title_birthdays), R.string.contacts_with_birthday, Color.BLUE, getResources().getString(R.string.title_birthdays)));
                channels.add(NotificationHelper.createChannel(this, getResources().getString(R.string.title_anniv), R.string.contacts_with_anniversary, Color.YELLOW, getResources().getString(R.string.title_anniv)));

                channels.add(NotificationHelper.createChannel(this, getResources().getString(R.string.names), R.string.notif_description, Color.GREEN, getResources().getString(R.string.names)));
                manager.createNotificationChannels(channels);
            }

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            // "light" is the default when no theme_mode is stored. "dark" and "oled" both turn
            // night mode on, and unknown values leave the night mode unchanged.
            String theme = preferences.getString("theme_mode", "light");
            Objects.requireNonNull(theme);
            switch (theme) {
                case "auto":
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                    break;
                case "dark":
                case "oled":
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    break;
                case "light":
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    break;
                default:
                    break;
            }

            // Arms the daily alarm whenever the app process starts; a new exact alarm with an
            // equal PendingIntent replaces the pending one.
            AlarmReceiver.scheduleAlarm(this);
        }


}
