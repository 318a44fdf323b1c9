/*
 * Stand-in for the Flurry analytics SDK, which can't be had here: it keeps only the members that
 * BacklightAnalytics calls, logs through android.util.Log what it would send, and sends nothing.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	private FlurryAgent() {
	}

	public static void setContinueSessionMillis(long millis) {
		Log.i(TAG, "continue session millis: " + millis);
	}

	/**
	 * The key is ignored and no session is opened, unlike Flurry, which starts one under it.
	 */
	public static void onStartSession(Context context, String apiKey) {
		Log.i(TAG, "start session for " + context.getPackageName());
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "end session for " + context.getPackageName());
	}

	public static void logEvent(String eventId) {
		Log.i(TAG, "event " + eventId);
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		Log.i(TAG, "event " + eventId + " " + parameters);
	}

	public static void onError(String errorId, String message, Throwable cause) {
		Log.i(TAG, "error " + errorId + ": " + message, cause);
	}
}
