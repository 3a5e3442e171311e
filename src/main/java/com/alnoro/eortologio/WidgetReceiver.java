/*
 * Answers one custom broadcast action by enqueuing an update of every "today" widget on
 * WidgetTodayNonANRService, with the ids looked up from the provider class.
 */
package com.alnoro.eortologio;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * The "today" widget's midnight alarm: refreshes every "today" widget, which also sets the next
 * alarm.
 */
public class WidgetReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored.
        if ("com.alnoro.BroadcastReceiver.eortplus".equals(intent.getAction())) {
            Intent update = new Intent(context, WidgetTodayNonANRService.class);
            // Ids are fetched when the broadcast arrives, so widgets added since the alarm was set
            // are included.
            update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager.getInstance(context)
                    .getAppWidgetIds(new ComponentName(context, WidgetProviderToday.class)));
            WidgetTodayNonANRService.enqueueUpdate(context, update);
        }
    }
}
