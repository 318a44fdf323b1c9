/*
 * Handles widget updates by recording an analytics event and delegating the view refresh to
 * BacklightUtils.updateViews.
 */
package com.talvator.backlight;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.talvator.backlight.analytics.BacklightAnalytics;
import com.talvator.backlight.helper.BacklightUtils;

/**
 * App Widget provider that records the widget creation and refreshes
 * the widget views.
 */
public class BacklightAppWidgetProvider extends AppWidgetProvider {
    private static final String TAG = BacklightAppWidgetProvider.class.getName();
    private BacklightAnalytics analytics;
    private SharedPreferences PREFERENCES;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Preferences and the analytics helper are recreated on every update call.
        PREFERENCES = PreferenceManager.getDefaultSharedPreferences(context);
        analytics = new BacklightAnalytics(PREFERENCES);
        analytics.recordEvent(context, BacklightAnalytics.CATEGORIES.WIDGET.name(), BacklightAnalytics.ACTIONS.CREATE.name(), BacklightAnalytics.LABELS.ACTION_WIDGET.name());

        // The appWidgetIds argument is not passed on; updateViews receives only the context and
        // the manager.
        BacklightUtils.updateViews(context, appWidgetManager);
    }
}
