/*
 * Launches the app's launcher activity through Launch.launcher. It checks how each launch changes
 * the system brightness settings, the toast and the window brightness, and which guards send the
 * user to the setup screen instead. The store helper writes the brightness list, the
 * readable-format flag and the popup duration with showIntensity on, so each launch shows a toast.
 * Within a test, each launch works from the position and settings the previous one left.
 */
package com.talvator.backlight;

import static android.provider.Settings.System.SCREEN_BRIGHTNESS;
import static android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE;
import static android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
import static android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BacklightTest {

    private void store(String list, boolean convertToReadable, String duration) {
        Launch.prefs().edit().putString("brightnessValues", list).putBoolean("showIntensity", true)
                .putBoolean("convertToReadable", convertToReadable).putString("intensityPopupDuration", duration).commit();
    }

    @Test
    public void eachLaunchMovesToTheNextBrightness() throws Exception {
        Launch.device(SCREEN_BRIGHTNESS_MODE_MANUAL, 128);
        // The entry "A" switches the device to automatic mode, as the first launch's checks show.
        store("10,A,255", false, "short");

        // From 128, the first launch lands on the second entry, A. The next launch takes 255, and
        // the third wraps to 10 at position 0.
        Activity first = Launch.launcher();
        assertEquals(SCREEN_BRIGHTNESS_MODE_AUTOMATIC, Launch.setting(SCREEN_BRIGHTNESS_MODE));
        assertEquals("Auto", ShadowToast.getTextOfLatestToast());
        // Backlight finishes on a 150 ms delay rather than in onCreate, so finishes() idles the
        // looper until it does.
        assertTrue(Launch.finishes(first));

        Launch.launcher();
        assertEquals(SCREEN_BRIGHTNESS_MODE_MANUAL, Launch.setting(SCREEN_BRIGHTNESS_MODE));
        assertEquals(255, Launch.setting(SCREEN_BRIGHTNESS));
        assertEquals("255", ShadowToast.getTextOfLatestToast());

        Launch.launcher();
        assertEquals(10, Launch.setting(SCREEN_BRIGHTNESS));
        assertEquals(0, Launch.prefs().getInt("arrayPosition", -1));
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
    }

    /**
     * Launches once and checks that the app gave up: it started the setup screen and is finishing,
     * after showing the given error toast when one is named.
     */
    private void assertGuard(Integer message) throws Exception {
        Activity backlight = Launch.launcher();
        if (message != null) {
            assertEquals(backlight.getString(message), ShadowToast.getTextOfLatestToast());
        }
        Intent next = shadowOf(backlight).getNextStartedActivity();
        assertEquals(BacklightSetup.class.getName(), next.getComponent().getClassName());
        assertTrue(backlight.isFinishing());
    }

    @Test
    public void guardsOpenTheSetupScreen() throws Exception {
        // On a fresh device with nothing stored, the app asks for setup.
        assertGuard(R.string.errorPreferencesNotSet);
        // no brightness mode to switch to automatic
        store("A", false, "short");
        assertGuard(R.string.errorInvalidAutoBrightness);
        Launch.device(SCREEN_BRIGHTNESS_MODE_MANUAL, 128);
        store("", false, "short");
        assertGuard(R.string.errorBrightnessIsEmpty);
        store("300", false, "short");
        // A value above 255 gets the same error as the empty middle entry of "1,,2".
        assertGuard(R.string.errorBrightnessCantBeRead);
        store("1,,2", false, "short");
        assertGuard(R.string.errorBrightnessCantBeRead);
        store("10", false, "short");
        Launch.settingsWritable(false);
        // Without write permission, the app opens setup with no toast checked and leaves the
        // stored brightness at 128.
        assertGuard(null);
        assertEquals(128, Launch.setting(SCREEN_BRIGHTNESS));
    }

    @Test
    public void toastShowsPercentForLong() throws Exception {
        Launch.device(SCREEN_BRIGHTNESS_MODE_MANUAL, 10);
        store("128", true, "long");
        Launch.launcher();
        // 128 of 255 is about 50.2%, shown as 50% when convertToReadable is on.
        assertEquals("50%", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void windowBrightnessHasAFloorAndZeroIsRaised() throws Exception {
        Launch.device(SCREEN_BRIGHTNESS_MODE_MANUAL, 128);
        store("0", false, "short");
        Activity backlight = Launch.launcher();
        // A stored 0 is written to the setting as 1, while the window's own brightness is held at
        // 0.05.
        assertEquals(1, Launch.setting(SCREEN_BRIGHTNESS));
        assertEquals(0.05f, backlight.getWindow().getAttributes().screenBrightness, 0.0001f);
    }

    @Test
    public void analyticsSendNothingWhileOff() throws Exception {
        Launch.device(SCREEN_BRIGHTNESS_MODE_MANUAL, 128);
        store("10", false, "short");
        Launch.prefs().edit().putBoolean("allowAnalytics", false).commit();
        Launch.launcher();
        Robolectric.buildActivity(BacklightAppWidgetConfigure.class).setup();
        // FlurryAgent logs every call under its tag, so an empty log means neither the launch nor
        // the widget chooser called it.
        assertTrue(ShadowLog.getLogsForTag("FlurryAgent").isEmpty());

        Launch.prefs().edit().putBoolean("allowAnalytics", true).commit();
        Launch.launcher();
        assertFalse(ShadowLog.getLogsForTag("FlurryAgent").isEmpty());
    }
}
