/*
 * Shows a 24-hour TimePicker for the notification time. The value is read and written as an
 * "HH:mm" string under "notif_time" in MainActivity.store, not through the preference's own
 * storage. onCreateDialogView creates the picker that onBindDialogView then sets from the stored
 * time, or from 09:00. On OK the chosen time is stored and shown as the summary, and the alarm is
 * rescheduled.
 */
package app.calendar;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TimePicker;

import androidx.preference.PreferenceDialogFragmentCompat;

import com.alnoro.eortologio.AlarmReceiver;
import com.alnoro.eortologio.MainActivity;
import com.alnoro.eortologio.TimePreference;

import java.util.HashMap;

public class TimePreferenceFragment extends PreferenceDialogFragmentCompat {

    private TimePicker timePicker = null;

    private TimePreference getTimePreference() {
        return (TimePreference) getPreference();
    }

    /**
     * PreferenceDialogFragmentCompat looks up its preference by the "key" argument, which
     * getPreference relies on.
     */
    public static TimePreferenceFragment newInstance (String key) {
        TimePreferenceFragment fragment = new TimePreferenceFragment ();
        Bundle b = new Bundle(1);
        b.putString("key", key);
        fragment.setArguments(b);

        return fragment;
    }

    @Override
    protected void onBindDialogView (View view) {
        super.onBindDialogView(view);
        HashMap<String, String> hm = MainActivity.store.getAllPrefs();

        String time = hm.get("notif_time");
        // When no time has been stored yet, the picker opens at 09:00.
        if (time == null) {
            time = "09:00";
        }

        int hours = TimePreference.getHour(time);
        int minutes = TimePreference.getMinute(time);

        String hoursStr = hours +"";
        String minStr = minutes +"";
        if (hours < 10) {
            hoursStr = 0 +""+ hours;
        }
        if (minutes < 10) {
            minStr = 0+""+minutes;
        }
        timePicker.setHour(Integer.parseInt(hoursStr));
        timePicker.setMinute(Integer.parseInt(minStr));
    }

    @Override
    protected View onCreateDialogView (Context context) {
        timePicker = new TimePicker(context);
        timePicker.setIs24HourView(true);

        return timePicker;
    }

    @Override
    public void onDialogClosed (boolean positiveResult) {
        if (positiveResult) {
            int hours = timePicker.getHour();
            int minutes = timePicker.getMinute();
            String hour_now = hours + "";
            String min_now = minutes + "";
            if (hours < 10) {
                hour_now = 0 + "" + hours;
            }
            if (minutes < 10) {
                min_now = 0 + "" + minutes;
            }
            // final result
            String result = hour_now + ":" + min_now;

            MainActivity.store.putPref("notif_time", result);
            TimePreference timePreference = getTimePreference();
            timePreference.setSummary(result);

            HashMap<String, String> hm = MainActivity.store.getAllPrefs();
            // A missing key counts as true, so the alarm is rescheduled unless both settings are
            // stored as false.
            boolean newMsg = hm.get("notifications_new_message") != null ?
                    Boolean.parseBoolean(hm.get("notifications_new_message")) : true;
            boolean daily = hm.get("notifications_daily") != null ?
                    Boolean.parseBoolean(hm.get("notifications_daily")) : true;

            if (newMsg || daily) {
                AlarmReceiver.scheduleAlarm(timePreference.getContext());
            }
        }
    }
}
