/*
 * Rebuilds the today widget in the background: the date in the chosen format, today's names,
 * colours, transparency, text size and click actions. enqueueUpdate queues the work, and
 * onHandleWork calls updateWidget once for each widget id in the intent. updateWidget first sets
 * an exact alarm for the next local midnight so the widget can be refreshed when the day changes.
 * It then reads each setting through WidgetTodayConfig's static getters and pushes a fresh
 * RemoteViews. buildNamesText merges three name sources: a JSON file keyed by day and month, the
 * celebration list and the name-day database.
 */
package com.alnoro.eortologio;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.widget.RemoteViews;

import com.alnoro.eortologio.ui.eortologio.EortologioFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.calendar.CalendarUtils;
import app.calendar.PreferenceDatabase;
import app.data.DatabaseHelper;
import app.data.Feast;
import app.data.HolidayJsonLoader;
import app.data.NameDayItem;
import app.data.NameRecord;

import androidx.core.app.JobIntentService;

public class WidgetTodayNonANRService extends JobIntentService {
    int[] appWidgetIds;
    /**
     * Static, so shared by every call in the process; remoteViews, maxLines, nameDayStore and
     * namesByDate are replaced on each update and hold whatever the last call left.
     */
    static RemoteViews remoteViews;
    /**
     * Assigned by buildNamesText; getEventsForDate reads it and throws NullPointerException if no
     * buildNamesText call has run yet.
     */
    public static DatabaseHelper nameDayStore;
    static String namesJsonText;
    static JSONObject namesJson = null;
    /**
     * Built once when the class loads and reused for every update afterwards.
     */
    public static List<Feast> celebrations = EortologioFragment.buildCelebrationList();
    static HashMap<String, JSONArray> namesByDate; // date key (dd/MM) to names
    static int maxLines;
    /**
     * JobIntentService needs the same job id for every enqueue of one service class, so all
     * updates share this id and are handled one after another in onHandleWork.
     */
    public static void enqueueUpdate(Context context, Intent intent) {
        JobIntentService.enqueueWork(context, WidgetTodayNonANRService.class, 4545400, intent);
    }

    /**
     * today is a day of month and month is 0-based, while records keep 1-based months, hence the
     * minus one: a record with day 6 and month 1 matches today 6, month 0. Every call scans all
     * records.
     */
    public static ArrayList<NameDayItem> getEventsForDate(int today, int month) {
        ArrayList<NameDayItem> events = new ArrayList<>();
        List<NameRecord> records = nameDayStore.getAllRecords();

        for (NameRecord record : records) {
            String name = record.getName();
            int day = record.getDay();
            int mon = record.getMonth() - 1;

            if (today == day && month == mon) {
                events.add(new NameDayItem(name, today, mon));
            }
        }
        return events;
    }

    /**
     * The number of lines the names text may wrap to, stored under lines_<id>; defaults to 2 when
     * the key is missing.
     */
    static int getLineCount(Context context, int appWidgetId) {
        PreferenceDatabase prefs = new PreferenceDatabase(context);
        Map<String, String> prefsMap = prefs.getAllPrefs();
        int result = 2;
        String holder = prefsMap.get("lines_" + appWidgetId);
        if (holder != null) {
            result = Integer.parseInt(holder);
        }
        return result;
    }

    /**
     * Reloads and reparses the whole JSON file on every call and rebuilds namesByDate. Each
     * entry's names field is a JSON array stored as text, so it is parsed a second time. A
     * JSONException ends the loop and keeps the entries read so far. A null file makes
     * requireNonNull throw a NullPointerException that is not caught here.
     */
    public static String buildNamesText(int day, int month, int year, Context context) {
        StringBuilder eortaz = new StringBuilder();
        List<String> namesList = new ArrayList<>();
        nameDayStore = new DatabaseHelper(context);
        namesByDate = new HashMap<>();

        try {
            namesJson = new JSONObject(Objects.requireNonNull(HolidayJsonLoader.load(context)));
            JSONArray data = namesJson.getJSONArray("data");

            for (int i = 0; i < data.length(); i++) {
                JSONObject entry = data.getJSONObject(i);
                namesJsonText = entry.getString("names");
                JSONArray namesArray = new JSONArray(namesJsonText);
                String date = entry.getString("date");
                namesByDate.put(date, namesArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Builds the dd/MM key the JSON uses: day 5 with 0-based month 0 gives 05/01.
        String dayStr = (day < 10) ? "0" + day : "" + day;
        int mon = month + 1; // Calendar months are 0-based
        String monthStr = (mon < 10) ? "0" + mon : "" + mon;
        String dateKey = dayStr + "/" + monthStr;

        // names listed for this date in the JSON data
        JSONArray names = namesByDate.get(dateKey);
        if (names != null) {
            for (int i = 0; i < names.length(); i++) {
                try {
                    namesList.add(names.getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // celebrations from the fragment's list
        List<Feast> feasts;
        // The month is passed on still 0-based, exactly as this method received it.
        feasts = celebrations;
        if (feasts != null) {
            for (Feast e : EortologioFragment.getCelebrationsForDate(feasts, day, month, year, context)) {
                namesList.add(e.getName());
            }
        }

        // names stored in the database
        ArrayList<NameDayItem> storedEvents = getEventsForDate(day, month);
        for (NameDayItem event : storedEvents) {
            namesList.add(event.getName());
        }
        // All three sources are merged and sorted ignoring case; a name found in two sources is
        // kept twice.
        Collections.sort(namesList, new EortologioFragment.CaseInsensitiveComparator());
        if (namesList.size() > 0) {
            for (String name : namesList) {
                if (eortaz.toString().equals("")) {
                    eortaz.append(name);
                } else {
                    eortaz.append(", ").append(name);
                }
            }
        }

        // An empty result is replaced by the no_important_name_day string resource.
        if (Objects.equals(eortaz.toString(), "")) {
            return context.getString(R.string.no_important_name_day);
        } else {
            return eortaz.toString();
        }
    }

    /**
     * Handles one widget id. Each call moves the midnight alarm and replaces the widget's whole
     * RemoteViews, so every setting has to be applied here each time.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        //update at 00:00
        Calendar nextMidnight;
        // Set to the next midnight, and the alarm below is set for that time.
        nextMidnight = Calendar.getInstance();
        // Adding a day and then zeroing the time gives the next midnight: at 22:15 this yields
        // 00:00:00.000 of the following day.
        nextMidnight.setTimeInMillis(System.currentTimeMillis());
        nextMidnight.add(Calendar.DATE, 1);
        nextMidnight.set(Calendar.HOUR_OF_DAY, 0);
        nextMidnight.set(Calendar.MINUTE, 0);
        nextMidnight.set(Calendar.SECOND, 0);
        nextMidnight.set(Calendar.MILLISECOND, 0);

        maxLines = getLineCount(context, appWidgetId);

        Intent thisIntent = new Intent(context, WidgetReceiver.class);
        thisIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        thisIntent.setAction("com.alnoro.BroadcastReceiver.eortplus");
        // Request code, target and action are the same on every call, so each call replaces the
        // single pending alarm rather than adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, thisIntent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Objects.requireNonNull(alarmManager).setExact(AlarmManager.RTC_WAKEUP, nextMidnight.getTimeInMillis(), pendingIntent);

        remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_today);

        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DATE);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);

        int dateFormat = WidgetTodayConfig.getDateFormat(context, appWidgetId);

        // Landscape differs from portrait only by a line break after the weekday; format 1 is the
        // same in both, and a format outside 1 to 5 leaves the layout's own text.
        if (Configuration.ORIENTATION_LANDSCAPE == context.getResources().getConfiguration().orientation) {
            if (dateFormat == 1) {
                remoteViews.setTextViewText(R.id.txtdate, day + "/" + (month + 1) + "/" + year);
            } else if (dateFormat == 2) {
                String weekDay = CalendarUtils.getWeekdayShortName(day, month, year, context);
                remoteViews.setTextViewText(R.id.txtdate, weekDay + ",\n" + day + "/" + (month + 1) + "/" + year);
            } else if (dateFormat == 3) {
                String weekDay = CalendarUtils.getWeekdayShortName(day, month, year, context);
                String month_ = CalendarUtils.getMonthShortName(month, context);
                remoteViews.setTextViewText(R.id.txtdate, weekDay + ",\n" + day + " " + month_ + " " + year);
            } else if (dateFormat == 4) {
                String weekDay = CalendarUtils.getWeekdayShortName(day, month, year, context);
                String month_ = CalendarUtils.getMonthGenitiveName(month, context);
                remoteViews.setTextViewText(R.id.txtdate, weekDay + ",\n" + day + " " + month_ + " " + year);
            } else if (dateFormat == 5) {
                String weekDay = CalendarUtils.getWeekdayNameCaps(calendar.get(Calendar.DAY_OF_WEEK), context);
                String month_ = CalendarUtils.getMonthGenitiveName(month, context);
                remoteViews.setTextViewText(R.id.txtdate, weekDay + ",\n" + day + " " + month_ + " " + year);
            }
        } else {
            if (dateFormat == 1) {
                remoteViews.setTextViewText(R.id.txtdate, day + "/" + (month + 1) + "/" + year);
            } else if (dateFormat == 2) {
                String weekDay = CalendarUtils.getWeekdayShortName(day, month, year, context);
                remoteViews.setTextViewText(R.id.txtdate, weekDay + ", " + day + "/" + (month + 1) + "/" + year);
            } else if (dateFormat == 3) {
                String weekDay = CalendarUtils.getWeekdayShortName(day, month, year, context);
                String month_ = CalendarUtils.getMonthShortName(month, context);
                remoteViews.setTextViewText(R.id.txtdate, weekDay + ", " + day + " " + month_ + " " + year);
            } else if (dateFormat == 4) {
                String weekDay = CalendarUtils.getWeekdayShortName(day, month, year, context);
                String month_ = CalendarUtils.getMonthGenitiveName(month, context);
                remoteViews.setTextViewText(R.id.txtdate, weekDay + ", " + day + " " + month_ + " " + year);
            } else if (dateFormat == 5) {
                String weekDay = CalendarUtils.getWeekdayNameCaps(calendar.get(Calendar.DAY_OF_WEEK), context);
                String month_ = CalendarUtils.getMonthGenitiveName(month, context);
                remoteViews.setTextViewText(R.id.txtdate, weekDay + ", " + day + " " + month_ + " " + year);
            }
        }

        remoteViews.setTextViewText(R.id.eortaz, buildNamesText(day, month, year, context));

        String color = WidgetTodayConfig.getTextColor(context, appWidgetId);
        // Colours are stored without '#'; if Color.parseColor rejects a stored colour, the
        // exception is swallowed and the views keep the layout's colours.
        try {
            remoteViews.setTextColor(R.id.txtdate, Color.parseColor("#" + color));
            remoteViews.setInt(R.id.line, "setBackgroundColor", Color.parseColor("#" + color));
            remoteViews.setTextColor(R.id.eortaz, Color.parseColor("#" + color));
            remoteViews.setInt(R.id.settings, "setColorFilter", Color.parseColor("#" + color));
        } catch (Exception ignore) {
        }

        String colorbg = WidgetTodayConfig.getBgColor(context, appWidgetId);
        try {
            remoteViews.setInt(R.id.bg, "setColorFilter", Color.parseColor("#" + colorbg));
        } catch (Exception ignore) {
        }

        String configFlag = WidgetTodayConfig.getConfigFlag(context, appWidgetId);
        if (configFlag.equals("true")) {
            remoteViews.setImageViewResource(R.id.settings, R.drawable.settings_icon);
        } else {
            // Resource id 0 clears the image, so the settings button shows nothing.
            remoteViews.setImageViewResource(R.id.settings, 0);
        }

        remoteViews.setInt(R.id.eortaz, "setMaxLines", maxLines);

        int trans = WidgetTodayConfig.getTransparency(context, appWidgetId);
        // setImageAlpha runs from 0, fully transparent, to 255, opaque; the stored number is used
        // unchanged.
        remoteViews.setInt(R.id.bg, "setImageAlpha", trans);

        int size = WidgetTodayConfig.getTextSize(context, appWidgetId);
        // TextView.setTextSize(float) reads the value as scaled pixels.
        remoteViews.setFloat(R.id.eortaz, "setTextSize", size);
        remoteViews.setFloat(R.id.txtdate, "setTextSize", size);

        Intent iOpenApp = new Intent(context, MainActivity.class);
        PendingIntent pendingIntentOpenApp = PendingIntent.getActivity(context,
                0, iOpenApp, PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.rl, pendingIntentOpenApp);

        Intent configIntent = new Intent(context, WidgetTodayConfig.class);
        configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The data URI makes each widget's config intent distinct. PendingIntent matching ignores
        // extras, so with request code 0 every widget would otherwise share one PendingIntent and
        // open the settings of whichever id it was first made with.
        configIntent.setData(Uri.withAppendedPath(Uri.parse("widgetToday://widget/id/"), String.valueOf(appWidgetId)));
        PendingIntent pendingIntentConfigApp = PendingIntent.getActivity(context,
                0, configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.settings, pendingIntentConfigApp);

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        // getIntArrayExtra returns null when the id was put as a single int, as WidgetTodayConfig
        // does; requireNonNull then throws, and the catch reads the single id instead. The catch
        // also runs if an update inside the loop throws.
        appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
        try {
            if (Objects.requireNonNull(appWidgetIds).length > 0) {
                for (int appWidgetId : Objects.requireNonNull(appWidgetIds)) {
                    updateWidget(WidgetTodayNonANRService.this, appWidgetManager, appWidgetId);
                }
            }
        } catch (Exception e) {
            // the ids may have been sent as a single int instead of an array
            updateWidget(WidgetTodayNonANRService.this, appWidgetManager,
                    intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, 0));
        }

    }
}
