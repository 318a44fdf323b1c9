/*
 * Lets the user pick the look of a newly placed widget. onCreate marks the result as cancelled,
 * reads the widget id from the launching intent and wires two buttons. Each button stores its
 * widget type in default SharedPreferences, refreshes the widgets, returns RESULT_OK with the same
 * widget id and closes.
 */
package com.talvator.backlight;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import com.talvator.backlight.analytics.BacklightAnalytics;
import com.talvator.backlight.helper.BacklightUtils;

public class BacklightAppWidgetConfigure extends Activity {
    private static final String TAG = BacklightAppWidgetConfigure.class.getName();
    private BacklightAnalytics analytics;
    private SharedPreferences PREFERENCES;
    private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * Holds the activity itself for use inside the click listeners.
     */
    private Context mContext = BacklightAppWidgetConfigure.this;
    AppWidgetManager appWidgetManager;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.backlight_appwidgetconfigure);

        // Set first so that leaving with back, before either button is pressed, reports
        // cancellation to the widget host, which then drops the widget.
        setResult(RESULT_CANCELED);

        PREFERENCES = PreferenceManager.getDefaultSharedPreferences(this);
        analytics = new BacklightAnalytics(PREFERENCES);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Stays INVALID_APPWIDGET_ID when the intent carries no extras or no id.
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        appWidgetManager = AppWidgetManager.getInstance(this);
        Button appWidgetIcon = findViewById(R.id.widgetIcon);
        appWidgetIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SharedPreferences.Editor editor = PREFERENCES.edit();
                editor.putString("widgetType", CONSTANTS.WIDGET_TYPES.get("icon"));
                // commit writes synchronously, so the chosen type is stored before updateViews is
                // called.
                editor.commit();

                BacklightUtils.updateViews(mContext, appWidgetManager);

                Intent resultValue = new Intent();
                // The host expects the same widget id back together with RESULT_OK.
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
                setResult(RESULT_OK, resultValue);
                finish();
            }
        });
        Button appWidgetSquare = findViewById(R.id.widgetSquare);
        appWidgetSquare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SharedPreferences.Editor editor = PREFERENCES.edit();
                editor.putString("widgetType", CONSTANTS.WIDGET_TYPES.get("square"));
                editor.commit();

                BacklightUtils.updateViews(mContext, appWidgetManager);

                Intent resultValue = new Intent();
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
                setResult(RESULT_OK, resultValue);
                finish();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        analytics.startAnalytics(this, TAG);
    }
}
