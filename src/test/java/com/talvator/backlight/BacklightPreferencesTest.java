/*
 * Runs the preferences screen under Robolectric and checks, in one pass, the keys it offers, its
 * ad placeholder, the setup note on first open, the brightness list summary and a launch made on
 * what it stored. The second build relies on the setupAckVersion written by the first, so the
 * steps must stay in this order.
 */
package com.talvator.backlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BacklightPreferencesTest {

    @Test
    @SuppressWarnings("deprecation")
    public void preferencesStoreDefaultsAndShowTheList() throws Exception {
        PreferenceActivity screen = Robolectric.buildActivity(BacklightPreferences.class).setup().get();
        for (String key : new String[] {"showIntensity", "intensityPopupDuration", "convertToReadable", "allowAnalytics"}) {
            assertNotNull(key, screen.findPreference(key));
        }
        assertEquals("Ad", ((TextView) screen.findViewById(R.id.backlightAds)).getText().toString());
        AlertDialog note = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.pageBacklightSetupNote), shadowOf(note).getMessage().toString());
        // Storing version 1 acknowledges the note, and that stored value is what keeps the second
        // build below from showing it again.
        assertEquals(1, Launch.prefs().getInt("setupAckVersion", 0));

        EditTextPreference list = (EditTextPreference) screen.findPreference("brightnessValues");
        assertEquals("Default: 1,50,150,255\nCurrent: 1,50,150,255", list.getSummary().toString());
        list.setText("10,A");
        // The summary follows each new text at once, while the default line stays the same.
        assertEquals("Default: 1,50,150,255\nCurrent: 10,A", list.getSummary().toString());

        ShadowAlertDialog.reset();
        Robolectric.buildActivity(BacklightPreferences.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // From manual 128, a launch with the values this screen left in place ends in automatic
        // mode.
        Launch.device(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, 128);
        Launch.launcher();
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, Launch.setting(Settings.System.SCREEN_BRIGHTNESS_MODE));
    }
}
