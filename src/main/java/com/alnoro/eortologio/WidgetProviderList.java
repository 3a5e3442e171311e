package com.alnoro.eortologio;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * The list widget: it only answers the app's update broadcast with an update of its own widgets.
 */
public class WidgetProviderList extends AppWidgetProvider {

    @Override
    public void onReceive(Context context, Intent intent) {
        // super runs first, so the standard widget broadcasts still reach onUpdate and the other
        // callbacks.
        super.onReceive(context, intent);
        if ("com.alnoro.imerologion.widgets.update".equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Only this provider's ids. The "today" widget answers the same action in its own
            // provider.
            onUpdate(context, appWidgetManager,
                    appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProviderList.class)));
        }
    }
}
