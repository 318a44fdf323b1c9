package com.talvator.backlight.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class BacklightAnalytics {
	
	public static final String FLURRY_ID = "YOUR_FLURRY_API_KEY";
	public static final int FLURRY_SESSION_LENGTH = 30000;
	
	private static SharedPreferences PREFERENCES;
	
	private static Boolean ALLOW_ANALYTICS;
	private static final String TAG = "BacklightAnalytics";

	public enum CATEGORIES { APP, WIDGET }
	public enum ACTIONS { CLICK, CREATE }
	public enum LABELS { CHANGE_BRIGHTNESS, SETUP_WIDGET, ACTION_WIDGET }
	
	/**
	 * The flag is static and read only here, so every instance uses the value from the most
	 * recently constructed one. Without a stored value, analytics default to on.
	 */
	public BacklightAnalytics(SharedPreferences settings) {
		PREFERENCES = settings;
		ALLOW_ANALYTICS = PREFERENCES.getBoolean("allowAnalytics", true);
	}

	/**
	 * Starts a Flurry session and records the screen if analytics are allowed
	 * @param context - context passed to Flurry
	 * @param screen - name of the screen that starts the session
	 */
	public void startAnalytics(Context context, String screen) {
		// End must check the same flag as start, so a session is only ended if it was started
		// under that setting.
		if (ALLOW_ANALYTICS) {
			FlurryAgent.setContinueSessionMillis(FLURRY_SESSION_LENGTH);
			FlurryAgent.onStartSession(context, FLURRY_ID);
			FlurryAgent.logEvent(screen);
		} else {
			Log.d(TAG, "Analytics disabled.");
		}
	}

	/**
	 * Ends Flurry session
	 * @param context - context passed to Flurry
	 */
	public void endAnalytics(Context context) {
		// A session is ended only when the flag allows it, matching startAnalytics.
		if (ALLOW_ANALYTICS) {
			FlurryAgent.onEndSession(context);
		} else {
			Log.d(TAG, "Analytics disabled.");
		}
	}

	/**
	 * Records an event if analytics are allowed
	 * @param context - context of the caller
	 */
	public void recordEvent(Context context, String category, String action, String label) {
		if (ALLOW_ANALYTICS) {
			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("action", action);
			parameters.put("label", label);
			FlurryAgent.logEvent(category, parameters);
		} else {
			Log.d(TAG, "Analytics disabled.");
		}
	}

	/**
	 * Reports an error if analytics are allowed
	 * @param context - context of the caller
	 * @param fatal - whether the error stopped the app
	 */
	public void logError(Context context, Exception e, boolean fatal) {
		if (ALLOW_ANALYTICS) {
			FlurryAgent.onError(fatal ? "fatal" : "error", String.valueOf(e.getMessage()), e);
		} else {
			Log.d(TAG, "Analytics disabled.");
		}
	}
}
