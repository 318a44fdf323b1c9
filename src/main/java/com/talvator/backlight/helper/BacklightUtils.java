package com.talvator.backlight.helper;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.RemoteViews;

import com.talvator.backlight.Backlight;
import com.talvator.backlight.BacklightAppWidgetProvider;
import com.talvator.backlight.CONSTANTS;
import com.talvator.backlight.R;

public class BacklightUtils {
	
	private static final String TAG = BacklightUtils.class.getName();
	private static SharedPreferences SETTINGS;

	/**
	 * Raw system brightness value. Returns 0 when the setting is missing.
	 */
	public static int getCurrentBrightness(Context context) {
		int brightness = 0;
		try {
			brightness = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
		} catch (Settings.SettingNotFoundException snfe) {
			Log.e(TAG, "SettingNotFoundException"+snfe);
		}
		Log.d(TAG, "current brightness:" + brightness);
		return brightness;
	}

	/**
	 * -1 is shown as "A". Any other value is shown as a percentage or as the raw number, depending
	 * on "convertToReadable". Each call also replaces the static SETTINGS.
	 */
	private static String getCurrentBrightnessLevel(Context context, int currentValue) {
		// put the current setting in SETTINGS
		SETTINGS = PreferenceManager.getDefaultSharedPreferences(context);
		// get preferred behavior
		Boolean CONVERT_TO_READABLE = SETTINGS.getBoolean(
				"convertToReadable", false);
		return CONVERT_TO_READABLE ? (currentValue == -1 ? "A"
				: convertToPercent(currentValue)) : (currentValue == -1 ? "A"
				: Integer.toString(currentValue));
	}

	public static String convertToPercent(int newBrightness) {
		// Integer division truncates. For example, 255 gives 100%, 128 gives 50% (12800 / 255 =
		// 50.19) and 1 gives 0%.
		int newValue = ((newBrightness * 100) / 255);
		return Integer.toString(newValue) + "%";
	}

	/**
	* @ingroup      Utilities
	* @brief        This method updates the Backlight widget text with the
	*               current brightness or auto value of the device.
	*/
	public static void updateViews(Context context,
			AppWidgetManager appWidgetManager) {
		// Addressing the provider class updates every placed instance of the widget at once.
		ComponentName me = new ComponentName(context,
				BacklightAppWidgetProvider.class);
		// define an intent to start the Backlight Activity
		Intent intent = new Intent(context, Backlight.class);
		// turning the intent to a pending intent so we can use it on touch of the widget
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
		SharedPreferences PREFERENCES = PreferenceManager.getDefaultSharedPreferences(context);
		// construct our remoteviews
		RemoteViews views = new RemoteViews(context.getPackageName(),
					    BacklightUtils.returnLayout(
					    PREFERENCES.getString("widgetType", CONSTANTS.WIDGET_TYPES.get("square"))));
		views.setOnClickPendingIntent(R.id.buttonChangeBrightness, pendingIntent);
		// 0 is the manual mode constant, so a missing mode setting is treated as manual.
		int mode = 0;
		try {
			mode = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
		} catch (Settings.SettingNotFoundException snfe) {
			Log.e(TAG, "SettingNotFoundException"+snfe);
		}
		// In automatic mode the widget shows "A" regardless of the stored level.
		views.setTextViewText(R.id.buttonChangeBrightness,
				mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC ? "A"
						: BacklightUtils.getCurrentBrightnessLevel(context,BacklightUtils.getCurrentBrightness(context)));
		// send it all up
		appWidgetManager.updateAppWidget(me, views);
	}

	/**
	* @ingroup      Utilities
	* @brief        This method decides which widget layout should be used.
	* @param	    the widget type as its string identifier.
	* @return	    the resource id of the correct layout.
	*/
	private static int returnLayout(String selection) {
		// Only an exact match with "icon" selects the icon layout. Every other string selects the
		// square layout.
		return selection.equals(CONSTANTS.WIDGET_TYPES.get("icon")) ?
			R.layout.backlight_appwidgeticon : R.layout.backlight_appwidgetsquare;
	}
	

	/**
	 * Returns 0 when the package info cannot be read. isNewVersion then never sees a newer
	 * version.
	 */
	public static Integer getAppVersionCode(Context mContext, String packageName) {

		Integer code = 0;
		try {
			PackageInfo pi = mContext.getPackageManager().getPackageInfo(packageName, 0);
			code = pi.versionCode;
			Log.d(TAG, "Version: " + code);
		} catch (PackageManager.NameNotFoundException nnfe) {
			Log.e(TAG, "NameNotFoundException: ",nnfe);
		} catch (NullPointerException npe) {
			Log.e(TAG, "NullPointerException: ",npe);
		} return code;
	}
	
	/**
	 * Returns the caller's fallback name when the lookup fails.
	 */
	public static String getAppVersionName(Context mContext, String packageName, String name) {

		try {
			PackageInfo pi = mContext.getPackageManager().getPackageInfo(packageName, 0);
			name = pi.versionName;
			Log.d(TAG, "Version Name: " + name);
		} catch (PackageManager.NameNotFoundException nnfe) {
			Log.e(TAG, "NameNotFoundException: ",nnfe);
		} catch (NullPointerException npe) {
			Log.e(TAG, "NullPointerException: ",npe);
		} return name;
	}

}
