package com.talvator.backlight;

import static android.provider.Settings.System.SCREEN_BRIGHTNESS;
import static android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start under Robolectric, its host here: launches the launcher activity as Android's
 * home screen does and prints what the user sees. Run it with `mvn test -Dtest=StartApp`;
 * -DbrightnessValues=10,A,255 stores a list first (with showIntensity on), -Dlaunches=N launches
 * N times. Without a list the app starts as on a fresh install.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void launch() throws Exception {
        // a device holds a manual brightness setting
        Launch.device(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, 128);
        String list = System.getProperty("brightnessValues");
        if (list != null) {
            // showIntensity is on so a toast reports each step.
            Launch.prefs().edit().putString("brightnessValues", list).putBoolean("showIntensity", true)
                    .putString("intensityPopupDuration", "short").commit();
        }
        // Integer.getInteger gives 1 when the property is missing or not a number.
        for (int i = 1; i <= Integer.getInteger("launches", 1); i++) {
            // Without the reset a launch that shows no toast would print the previous one.
            ShadowToast.reset();
            Activity activity = Launch.launcher();
            // The result is not needed: finished is printed below.
            Launch.finishes(activity);
            Intent next = shadowOf(activity).getNextStartedActivity();
            // 1 is SCREEN_BRIGHTNESS_MODE_AUTOMATIC; an unset mode, -100, prints as manual.
            System.out.println("Launch " + i + " of " + activity.getClass().getSimpleName()
                    + "\n  toast: " + ShadowToast.getTextOfLatestToast()
                    + "\n  screen brightness setting: " + Launch.setting(SCREEN_BRIGHTNESS)
                    + ", mode: " + (Launch.setting(SCREEN_BRIGHTNESS_MODE) == 1 ? "automatic" : "manual")
                    + "\n  window brightness: " + activity.getWindow().getAttributes().screenBrightness
                    + "\n  next screen: " + (next == null ? "none" : next.getComponent().getClassName())
                    + "\n  finished: " + activity.isFinishing());
        }
    }
}
