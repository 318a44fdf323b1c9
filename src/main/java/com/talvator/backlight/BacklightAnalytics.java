package com.talvator.backlight;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.flurry.android.FlurryAgent;

public class BacklightAnalytics {
	
	public static final String FLURRY_ID = "YOUR_FLURRY_API_KEY";
	public static final int FLURRY_SESSION_LENGTH = 30000;
	
	private static SharedPreferences PREFERENCES;
	
	private static Boolean ALLOW_ANALYTICS;
	private static final String TAG = "BacklightAnalytics";
	
	/**
	 * The flag is static and read only here, so every instance uses the value from the most
	 * recently constructed one. Without a stored value, analytics default to on.
	 */
	public BacklightAnalytics(SharedPreferences settings) {
		PREFERENCES = settings;
		ALLOW_ANALYTICS = PREFERENCES.getBoolean("allowAnalytics", true);
	}

	/**
	 * Starts a Flurry session if analytics are allowed
	 * @param context - context passed to Flurry
	 */
	public void startAnalytics(Context context) {
		// End must check the same flag as start, so a session is only ended if it was started
		// under that setting.
		if (ALLOW_ANALYTICS) {
			FlurryAgent.setContinueSessionMillis(FLURRY_SESSION_LENGTH);
			FlurryAgent.onStartSession(context, FLURRY_ID);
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
}
