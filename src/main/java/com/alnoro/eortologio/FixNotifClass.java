package com.alnoro.eortologio;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import app.calendar.PreferenceDatabase;
import app.calendar.ThemeHelper;

/**
 * Notification mode screen, opened from the "fix_notifications" setting. With "alter_notif" on,
 * AlarmReceiver arms the daily alarm as an alarm clock, which battery restrictions do not hold back.
 */
public class FixNotifClass extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, so the theme is in place when the window is built.
        ThemeHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fix_notif);

        PreferenceDatabase store = new PreferenceDatabase(this);
        SwitchCompat alterNotif = findViewById(R.id.fix_notif_switch);
        // A missing pref, or any value but "true", shows the switch off.
        alterNotif.setChecked("true".equals(store.getAllPrefs().get("alter_notif")));
        alterNotif.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Stored as the text "true" or "false", the form read above.
            store.putPref("alter_notif", String.valueOf(isChecked));
            // scheduleAlarm cancels the alarm clock itself when the mode is off; the broadcast
            // alarm is cancelled here.
            if (isChecked) {
                AlarmReceiver.cancelAlarm(this);
            }
            AlarmReceiver.scheduleAlarm(this);
        });
    }
}
