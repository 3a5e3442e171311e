/*
 * Drives the "today" widget. onUpdate puts the widget ids into an intent and enqueues it on
 * WidgetTodayNonANRService, and both the app's update broadcast and size changes lead back to
 * onUpdate. On a resize, the number of text lines that fit is computed, stored per widget and kept
 * in a static field.
 */
package com.alnoro.eortologio;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.calendar.PreferenceDatabase;

/**
 * The "today" widget: every update is handed to WidgetTodayNonANRService.
 */
public class WidgetProviderToday extends AppWidgetProvider {
    /**
     * The last value computed on a resize, shared by all widgets of this kind.
     */
    public static int lineCount;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Intent intent = new Intent(context, WidgetTodayNonANRService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        WidgetTodayNonANRService.enqueueUpdate(context, intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if ("com.alnoro.imerologion.widgets.update".equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            onUpdate(context, appWidgetManager,
                    appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProviderToday.class)));
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // The height in dp over a line of the chosen text size; one line goes to the date.
        int height = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        // A line is taken as 1.5 times the text size. For example, size 14 gives 21, and a minimum
        // height of 200 gives 200 / 21 = 9, minus one for the date, so 8 lines.
        int lineHeight = WidgetTodayConfig.getTextSize(context, appWidgetId) * 3 / 2;
        // At least one line is kept, however short the widget is.
        lineCount = Math.max(1, height / lineHeight - 1);
        new PreferenceDatabase(context).putPref("lines_" + appWidgetId, String.valueOf(lineCount));
        onUpdate(context, appWidgetManager, new int[]{appWidgetId});
    }
}
