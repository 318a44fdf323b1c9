/*
 * Renders the setup widget: on each update it draws the setup button label along a curved path
 * into a 100x100 bitmap and sets that bitmap on the widget's image view. It also makes the button
 * open BacklightSetup. The arc's bounding oval is chosen from the screen density. The views are
 * pushed to every instance of this provider through its ComponentName, not per id in appWidgetIds.
 * An analytics event is recorded on each call.
 */
package com.talvator.backlight;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.RemoteViews;

import com.talvator.backlight.analytics.BacklightAnalytics;

import java.util.HashMap;
import java.util.Map;

/**
 * An App Widget that handles setup for the application.
 */
public class BacklightAppSetupWidgetProvider extends AppWidgetProvider {
    private static final String TAG = BacklightAppSetupWidgetProvider.class
        .getName();
    private BacklightAnalytics analytics;
    /**
     * Static and overwritten with the localized label on every update.
     */
    private static String WIDGET_TEXT = "";
    private Path mArc;
    private Paint mPaintText;
    private SharedPreferences PREFERENCES;

    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
        PREFERENCES = PreferenceManager.getDefaultSharedPreferences(context);
        analytics = new BacklightAnalytics(PREFERENCES);
        analytics.recordEvent(context,
                BacklightAnalytics.CATEGORIES.WIDGET.name(),
                BacklightAnalytics.ACTIONS.CREATE.name(),
                BacklightAnalytics.LABELS.SETUP_WIDGET.name());

        WIDGET_TEXT = context.getResources().getString(R.string.buttonWidgetSetupButtonLabel);

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.backlight_appsetupwidget);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int dpi = dm.densityDpi;
        Log.d(TAG, "DPI:" + dpi);

        Map<String, Float> setupWidgetTextDimensions = new HashMap<String, Float>();

        /*
         * The bounds of the text arc depend on the screen density
         */
        if ((dpi == DisplayMetrics.DENSITY_TV) || (dpi == DisplayMetrics.DENSITY_MEDIUM)) {
            setupWidgetTextDimensions.put("leftMargin", 18f);
            setupWidgetTextDimensions.put("topMargin", 21f);
            setupWidgetTextDimensions.put("rightMargin", 82f);
            setupWidgetTextDimensions.put("bottomMargin", 100f);
        } else {
            setupWidgetTextDimensions.put("leftMargin", 15f);
            setupWidgetTextDimensions.put("topMargin", 14f);
            setupWidgetTextDimensions.put("rightMargin", 85f);
            setupWidgetTextDimensions.put("bottomMargin", 100f);
        }

        mArc = new Path();
        RectF oval = new RectF(
            setupWidgetTextDimensions.get("leftMargin"),
            setupWidgetTextDimensions.get("topMargin"),
            setupWidgetTextDimensions.get("rightMargin"),
            setupWidgetTextDimensions.get("bottomMargin")
            );
        // Android measures angles clockwise from the 3 o'clock position. Starting at 225 and
        // sweeping 90 degrees traces the top quarter of the oval from upper left to upper right,
        // so the text curves over the button.
        mArc.addArc(oval, 225, 90);

        mPaintText = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintText.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaintText.setFakeBoldText(true);
        mPaintText.setColor(Color.WHITE);
        // Text size is in bitmap pixels and is the same for every density.
        mPaintText.setTextSize(21);

        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawTextOnPath(WIDGET_TEXT, mArc, 0, 0, mPaintText);

        views.setImageViewBitmap(R.id.setupText, bitmap);

        Intent intent = new Intent(context, BacklightSetup.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

        // The click target is the button view, while the drawn label sits in the separate
        // setupText image view.
        views.setOnClickPendingIntent(R.id.buttonAccessSetup, pendingIntent);

        ComponentName componentName = new ComponentName(context, BacklightAppSetupWidgetProvider.class);
        appWidgetManager.updateAppWidget(componentName, views);
    }
}
