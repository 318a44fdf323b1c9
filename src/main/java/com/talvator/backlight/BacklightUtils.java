/*
 * Reads the system screen brightness and brightness mode and turns them into a text label for the
 * home-screen widget. updateViews builds RemoteViews from the layout chosen by the "widgetType"
 * preference and makes the widget button open the Backlight activity. It then shows "A" in
 * automatic mode; otherwise it shows the value from getCurrentBrightness, formatted by
 * getCurrentBrightnessLevel. The "convertToReadable" preference picks between the raw value and a
 * percentage.
 */
package com.talvator.backlight;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.RemoteViews;

public class BacklightUtils {
	
	private static SharedPreferences SETTINGS;
	private final static String TAG = "BacklightUtils";

	/**
	 * 
	 * @param context
	 * @return reads current screen brightness from Settings class
	 */
	public static int getCurrentBrightness(Context context) {
		// Stays 0 when the setting cannot be read, so callers get 0 instead of an exception.
		int currentBrightness = 0;		
		try {
			currentBrightness = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
		} catch (Settings.SettingNotFoundException snfe) {
			Log.e(TAG, "SettingNotFoundException" +snfe);
		}
		Log.d(TAG, "current brightness:"+currentBrightness);
		return currentBrightness;
	}
	
	/**
	 * 
	 * @param context
	 * @param currentValue - value returned from getCurrentBrightness
	 * @return string with readable value of screen brightness (byte or %)
	 */
	public static String getCurrentBrightnessLevel(Context context, int currentValue) {
		// Reloaded on every call, so a changed preference shows at the next widget update.
		SETTINGS = PreferenceManager.getDefaultSharedPreferences(context);
		Boolean CONVERT_TO_READABLE = SETTINGS.getBoolean("convertToReadable", false);
		
		// Both branches map -1 to "A"; other values differ only in format, e.g. 128 becomes "50%"
		// when converting and "128" otherwise.
		if(CONVERT_TO_READABLE) {
			if (currentValue == -1) {
				return "A";
			} else {
				return BacklightUtils.convertToPercent(currentValue);
			}
		} else {			
			if (currentValue == -1) {
					return "A";
			} else {
				return Integer.toString(currentValue);
			}
		}
	}
	
	/**
	 * 
	 * @param newBrightness: brightness read from screen in byte integer format
	 * @return brightness level in percent (0 to 100)
	 */
	public static String convertToPercent(int newBrightness) {
		// Multiplying before dividing keeps integer precision: 128 * 100 / 255 = 12800 / 255 = 50
		// after truncation, and 255 gives 100.
		int newValue = (newBrightness * 100 / 255);
		return Integer.toString(newValue) + "%";
	}
	
	/** 
	 * Sends pending update to Widget when executed
	 * @param context current context of application
	 * @param appWidgetManager object for managing app widget updates
	 */
	public static void updateViews(Context context, AppWidgetManager appWidgetManager) {
		ComponentName me = new ComponentName(context, BacklightAppWidgetProvider.class);
		// Stays -1 if the mode cannot be read, which is not the automatic value, so the numeric
		// branch runs.
		int BRIGHTNESS_MODE = -1;
		
		Intent myIntent = new Intent(context, Backlight.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, myIntent, 0);
		
		SharedPreferences PREFERENCES = PreferenceManager.getDefaultSharedPreferences(context);
		RemoteViews views = new RemoteViews(context.getPackageName(), returnLayout(PREFERENCES.getString("widgetType", CONSTANTS.WIDGET_TYPES.get("square"))));
		views.setOnClickPendingIntent(R.id.buttonChangeBrightness, pendingIntent);
				
		try {
			BRIGHTNESS_MODE = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
		} catch (Settings.SettingNotFoundException snfe) {
			Log.e(TAG, "SettingNotFoundException" +snfe);
		}
		
		if (BRIGHTNESS_MODE == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
			views.setTextViewText(R.id.buttonChangeBrightness, "A");
		} else {
			int brightnessNumber = BacklightUtils.getCurrentBrightness(context);
			String brightnessText = BacklightUtils.getCurrentBrightnessLevel(context, brightnessNumber);
			views.setTextViewText(R.id.buttonChangeBrightness, brightnessText);
		}

		// Passing a ComponentName updates every widget instance of this provider at once.
		appWidgetManager.updateAppWidget(me, views);
	}
	
	private static int returnLayout(String selection) {
		// Any value other than exactly "icon", including the default, selects the square layout.
		if(selection.equals("icon")) {
			return R.layout.backlight_appwidgeticon;
		} else {
			return R.layout.backlight_appwidgetsquare;
		}
	}
}
