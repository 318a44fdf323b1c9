/*
 * Cycles the screen brightness through a user-defined, comma-separated list each time the activity
 * is shown, then closes itself. onCreate flags special device models and loads the list and
 * display options from default SharedPreferences into static fields. It sends the user to
 * BacklightSetup and finishes when those options are missing or malformed, or when, on Android 6.0
 * and later, the app may not write system settings. onResume advances a stored list position and
 * applies the chosen level both to the system setting and to this activity's window. It then
 * optionally shows a toast, refreshes the widgets and schedules finish after apiDelay
 * milliseconds. A list entry of "A" becomes -1, which means automatic brightness throughout.
 */
package com.talvator.backlight;

import static android.provider.Settings.System.SCREEN_BRIGHTNESS;
import static android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE;
import static android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
import static android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import com.talvator.backlight.analytics.BacklightAnalytics;
import com.talvator.backlight.helper.BacklightUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Backlight extends Activity {
    private static final String TAG = Backlight.class.getName();
    private BacklightAnalytics mAnalytics;
    /**
     * Static, so the loaded settings are shared by every instance of this activity in the process
     * and are reassigned on each successful getPreferences call.
     */
    private static SharedPreferences PREFERENCES;
    private static String BRIGHTNESS_VALUES;
    private static Boolean SHOW_INTENSITY;
    private static String INTENSITY_POPUP_DURATION;
    private static Boolean CONVERT_TO_READABLE;
    /**
     * Model substrings matched against Build.MODEL by setSpecialFlags: a MIN match raises the
     * window-level floor to 0.15, and a MAX match caps the window level at MAX_API_BRIGHTNESS.
     */
    private static final String[] SPECIAL_DEVICES_MIN = new String[] {"NONE"};
    private static final String[] SPECIAL_DEVICES_MAX = new String[] {"E10", "X10", "SO-01B", "E15"};
    /*
     * API-based limits, as a fraction of the 0-255 brightness range
     */
    private static final double MIN_API_BRIGHTNESS = 0.05;
    private static final double MAX_API_BRIGHTNESS = .95;
    private int apiDelay = 150;
    /**
     * Last value read from SCREEN_BRIGHTNESS_MODE, or -1 once a read has failed. After it turns
     * -1, setBrightness stops re-reading it and writes no mode for the rest of this instance's
     * life.
     */
    private int screenBrightnessMode = 0;
    private Boolean LOW_BRIGHTNESS_DEVICE = false;
    private Boolean HIGH_BRIGHTNESS_DEVICE = false;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        setSpecialFlags();

        PREFERENCES = PreferenceManager.getDefaultSharedPreferences(this);
        mAnalytics = new BacklightAnalytics(PREFERENCES);

        // When finish is called inside onCreate, Android skips onStart and onResume, so the static
        // preference fields are only used after getPreferences has filled them. The list is
        // validated before the write permission is checked.
        if (! getPreferences()) {
            runSetup();
            this.finish();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ! Settings.System.canWrite(this)) {
            runSetup();
            this.finish();
        }
    }

    public void onStart() {
        super.onStart();
        mAnalytics.recordEvent(this, BacklightAnalytics.CATEGORIES.APP.name(), BacklightAnalytics.ACTIONS.CLICK.name(), BacklightAnalytics.LABELS.CHANGE_BRIGHTNESS.name());
    }

    public void onResume() {
        super.onResume();
        Log.d(TAG, ">>>current screen brightness: " + BacklightUtils.getCurrentBrightness(this));
        // The next value is picked and its position saved before anything is applied, so each
        // launch moves exactly one step through the list.
        setBrightness(getNextBrightnessValue());

        Log.d(TAG, ">>>new screen brightness: " + BacklightUtils.getCurrentBrightness(this));

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        BacklightUtils.updateViews(this, appWidgetManager);

        /*
         * Use `.finish()` with a delay to give the programmatically-set
         * API-based brightness settings time to take effect
         */
        ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
        scheduler.schedule(new Runnable() {
            public void run() {
                finish();
            }
        }, apiDelay, TimeUnit.MILLISECONDS);
        // The single-thread scheduler runs finish on its worker thread after apiDelay. Shutting
        // down right after scheduling still lets this already-delayed task run, which is the
        // ScheduledThreadPoolExecutor default, and lets the thread end afterwards.
        scheduler.shutdown();
    }

    /**
     * Each flag ends true only if some entry is a substring of Build.MODEL: the loop breaks on the
     * first match, and any non-matching entry before it leaves the flag false. Example: a model
     * containing "X10" matches the second MAX entry, so HIGH_BRIGHTNESS_DEVICE becomes true.
     */
    private void setSpecialFlags() {
        for (String device : SPECIAL_DEVICES_MIN) {
            if (Build.MODEL.contains(device)) {
                LOW_BRIGHTNESS_DEVICE = true;
                break;
            } else {
                LOW_BRIGHTNESS_DEVICE = false;
            }
        }

        for (String device : SPECIAL_DEVICES_MAX) {
            if (Build.MODEL.contains(device)) {
                HIGH_BRIGHTNESS_DEVICE = true;
                break;
            } else {
                HIGH_BRIGHTNESS_DEVICE = false;
            }
        }
    }

    /*
     * Start the setup Activity for backlight
     */
    private void runSetup() {
        Intent intent = new Intent(this, BacklightSetup.class);
        startActivity(intent);
    }

    /*
     * Get the next brightness setting in the array-- stored in SharedPreferences
     */
    private int getNextBrightnessValue() throws NumberFormatException {
        // Position of the value applied last time. It is absent on first run, so it defaults to 0
        // and the first launch uses index 1, or wraps to 0 for a one-item list.
        int arrayPosition = PREFERENCES.getInt("arrayPosition", 0);
        arrayPosition += 1;
        String[] brightnessValues = BRIGHTNESS_VALUES.split(",");

        // Wraps to the start, also covering a stored position left past the end after the list was
        // shortened. Example with "20,A,255": stored 2 becomes 3, wraps to 0 and yields 20; stored
        // 0 becomes 1 and yields -1 for "A".
        if (arrayPosition >= brightnessValues.length) {
            arrayPosition = 0;
        }

        SharedPreferences.Editor editor = PREFERENCES.edit();
        editor.putInt("arrayPosition", arrayPosition);
        // commit writes synchronously, so the new position is stored before the activity finishes.
        editor.commit();

        String value = brightnessValues[arrayPosition];

        if ("A".equalsIgnoreCase(value)) {
            return -1;
        } else {
            // The list only reaches this field after matching the pattern in getPreferences, which
            // allows just 0-255 or a/A per entry.
            return Integer.parseInt(value);
        }
    }

    /*
     * Set the device's brightness:
     * - Use the standard system setting
     * - Also use the API-based screen setting
     */
    private void setBrightness(int brightness) {
        if (this.screenBrightnessMode != -1) {
            try {
                this.screenBrightnessMode = Settings.System.getInt(getContentResolver(), SCREEN_BRIGHTNESS_MODE);
            } catch (Settings.SettingNotFoundException snfe) {
                Log.e(TAG, "SettingNotFoundException: " + snfe);
                this.screenBrightnessMode = -1;
            }
        }

        // Automatic brightness cannot be requested while the current mode is unknown, so the user
        // is sent back to setup with an error instead.
        if (brightness == -1 && this.screenBrightnessMode == -1) {
                runSetup();

                makeToast(R.string.errorInvalidAutoBrightness, Toast.LENGTH_LONG);
                Backlight.this.finish();
        } else {
            // A requested 0 is raised to 1 before anything is written, while -1 for automatic
            // passes through unchanged.
            brightness = (brightness == 0) ? 1 : brightness;

            // The system setting changes the device-wide level, while the window parameter
            // overrides brightness for this activity's window only.
            setSystemBrightness(brightness);
            setApiBrightness(brightness);

            String brightnessPercentage;
            if (Backlight.SHOW_INTENSITY) {
                brightnessPercentage = (Backlight.CONVERT_TO_READABLE) ? BacklightUtils.convertToPercent(brightness) : Integer.toString(brightness);
                // Negative means automatic, so "Auto" replaces whatever the conversion produced.
                // Example: with CONVERT_TO_READABLE off, 128 is shown as "128".
                brightnessPercentage = (brightness < 0) ? "Auto" : brightnessPercentage;

                // Any duration value other than "short" gives a long toast.
                makeToast(brightnessPercentage, (Backlight.INTENSITY_POPUP_DURATION.equals("short")) ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
            }
        }
    }

    /*
     * Set the brightness from the user's choice of "Display > Brightness" in the settings menu
     */
    private void setSystemBrightness(int brightness) {
        // For automatic, only the mode is switched and SCREEN_BRIGHTNESS is left alone. For a
        // number, the mode is set to manual first when it is readable, since in automatic mode the
        // system chooses the level itself.
        if (brightness == -1) {
            if (this.screenBrightnessMode != -1) {
                Settings.System.putInt(getContentResolver(), SCREEN_BRIGHTNESS_MODE, SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
            }
        } else {
            if (this.screenBrightnessMode != -1) {
                Settings.System.putInt(getContentResolver(), SCREEN_BRIGHTNESS_MODE, SCREEN_BRIGHTNESS_MODE_MANUAL);
            }
            // The level is written even when the mode could not be read.
            Settings.System.putInt(getContentResolver(), SCREEN_BRIGHTNESS, brightness);
        }
    }

    /*
     * Set the brightness using the API's brightness *parameter*
     */
    private void setApiBrightness(int brightness) {
        // Automatic (-1) leaves the window parameter untouched.
        if (brightness != -1) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // Converts to the 0-1 fraction that LayoutParams.screenBrightness uses. Example: 128 /
            // 255 ≈ 0.502.
            double floatedBrightness = (double) brightness / 255;

            Log.d(TAG, "ORIGINAL - brightness:" + brightness + ", floated brightness:" + floatedBrightness);

            // Very low levels are lifted to a floor: 10 / 255 ≈ 0.039 becomes 0.05, or 0.15 on a
            // device matched by SPECIAL_DEVICES_MIN. The minimum input of 1 (≈ 0.004) always lands
            // here.
            if (floatedBrightness < MIN_API_BRIGHTNESS) {
                floatedBrightness = (LOW_BRIGHTNESS_DEVICE) ? 0.15 : MIN_API_BRIGHTNESS;
            }

            // The cap applies only to devices matched by SPECIAL_DEVICES_MAX: 250 / 255 ≈ 0.980
            // becomes 0.95 there and stays 0.980 elsewhere.
            if (floatedBrightness > MAX_API_BRIGHTNESS && HIGH_BRIGHTNESS_DEVICE) {
                floatedBrightness = MAX_API_BRIGHTNESS;
            }

            Log.d(TAG, "UPDATED - brightness:" + brightness + ", floated brightness:" + floatedBrightness);

            lp.screenBrightness = (float) floatedBrightness;
            // Reassigning the attributes pushes the changed brightness to the window.
            getWindow().setAttributes(lp);
        }
    }

    /*
     * Load up the application's stored preferences
     *
     * Returns boolean - true if successful, else false
     */
    private Boolean getPreferences() {
        try {
            // Checks run in order, and each failure shows its own error toast and returns false so
            // onCreate starts setup: no preferences at all, then an empty list, then a list in the
            // wrong format.
            if (PREFERENCES.getAll().isEmpty()) {
                Log.d(TAG, ">>>Settings were empty");
                makeToast(R.string.errorPreferencesNotSet, Toast.LENGTH_LONG);

                return false;
            } else if (PREFERENCES.getString("brightnessValues", "").equals("")) {
                Log.d(TAG, ">>>Brightness values are empty");
                makeToast(R.string.errorBrightnessIsEmpty, Toast.LENGTH_LONG);

                return false;
            } else if (! PREFERENCES.getString("brightnessValues", "").matches("([0-9]|[1-9][0-9]|1[0-9][0-9]|2[0-4][0-9]|25[0-5]|[aA])(,([0-9]|[1-9][0-9]|1[0-9][0-9]|2[0-4][0-9]|25[0-5]|[aA]))*")) {
                Log.d(TAG, ">>>Brightness values cant be read.");
                makeToast(R.string.errorBrightnessCantBeRead, Toast.LENGTH_LONG);

                return false;
            } else {
                // The static fields are assigned only here, so they keep their earlier values
                // whenever validation fails.
                BRIGHTNESS_VALUES = PREFERENCES.getString("brightnessValues", null);
                SHOW_INTENSITY = PREFERENCES.getBoolean("showIntensity", false);
                INTENSITY_POPUP_DURATION = PREFERENCES.getString("intensityPopupDuration", null);
                CONVERT_TO_READABLE = PREFERENCES.getBoolean("convertToReadable", false);

                Log.d(TAG, ">>>Brightness Values: " + BRIGHTNESS_VALUES);
                Log.d(TAG, ">>>Show Intensity: " + SHOW_INTENSITY);
                Log.d(TAG, ">>>Intensity Popup Duration: " + INTENSITY_POPUP_DURATION);
                Log.d(TAG, ">>>Convert to Readable: " + CONVERT_TO_READABLE);

                return true;
            }
        } catch (Exception e) {
            // Any exception, such as a stored value of another type, is logged and rethrown
            // unchecked rather than reported as false.
            Log.e(TAG, ">>>Problem retrieving preferences: " + e);
            throw new RuntimeException("Problem retrieving preferences:", e);
        }

    }

    /*
     * Clear out the current preferences
     */
    private void clearPreferences() {
        SharedPreferences.Editor editor = PREFERENCES.edit();
        editor.clear();
        // apply writes asynchronously, unlike the commit calls elsewhere in this class.
        editor.apply();

        Log.d(TAG, ">>>Preferences Cleared");
    }

    /*
     * Helper method to handle "Toast" functionality
     */
    protected void makeToast(String message, int timeout) {
        Log.d(TAG, "Toast timeout:" + timeout);
        Log.d(TAG, "Toast message:" + message);
        Toast toast = Toast.makeText(this, message, timeout);
        // Places the toast near the top of the screen, 80 pixels down.
        toast.setGravity(Gravity.TOP, 0, 80);
        toast.show();
    }

    /**
     * Resolves a string resource id and delegates; the logged message here is the numeric id, not
     * the text.
     */
    protected void makeToast(int message, int timeout) {
        Log.d(TAG, "Toast timeout:" + timeout);
        Log.d(TAG, "Toast message:" + message);
        makeToast(this.getResources().getString(message), timeout);
    }
}
