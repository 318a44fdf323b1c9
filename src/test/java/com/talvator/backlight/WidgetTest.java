/*
 * Drives the app's two home-screen widgets through Robolectric's AppWidgetManager. It creates a
 * widget, re-runs its provider's update as a host would, and reads back the views the provider
 * sent. The WidgetHost shadow makes views sent by component name reach the widgets, which
 * Robolectric would otherwise drop. A click's activity start is read from the application after
 * the main looper is idled.
 */
package com.talvator.backlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.WidgetHost.class)
public class WidgetTest {

    /** Robolectric drops views sent for a provider; this host applies them to its widgets. */
    @Implements(AppWidgetManager.class)
    public static class WidgetHost extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Applies the views to each widget id created for that provider, so a provider-wide
            // update redraws all of them.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    /**
     * Robolectric's manager for the application; every widget in a test is created and read
     * through it.
     */
    private final AppWidgetManager manager = AppWidgetManager.getInstance(Launch.app());

    private View widget(int id) {
        return shadowOf(manager).getViewFor(id);
    }

    private TextView brightness(int id) {
        return widget(id).findViewById(R.id.buttonChangeBrightness);
    }

    private void hostUpdates(int id) {
        // Calls the provider's onUpdate for just this id, as a host does when it asks for an
        // update.
        shadowOf(manager).getAppWidgetProviderFor(id).onUpdate(Launch.app(), manager, new int[] {id});
    }

    private ComponentName clicked(View view) {
        view.performClick();
        // Idling lets the click's activity start be recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(Launch.app()).getNextStartedActivity().getComponent();
    }

    @Test
    public void brightnessWidgetShowsTheCurrentBrightness() {
        Launch.device(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, 128);
        int id = shadowOf(manager).createWidget(BacklightAppWidgetProvider.class, R.layout.backlight_appwidgetsquare);
        // On the square layout, a manual brightness of 128 shows as the raw number.
        assertEquals("128", brightness(id).getText().toString());
        int squareWidth = brightness(id).getLayoutParams().width;

        Launch.prefs().edit().putBoolean("convertToReadable", true).putString("widgetType", "icon").commit();
        hostUpdates(id);
        assertEquals("50%", brightness(id).getText().toString());
        // The icon style redraws the same widget narrower, and convertToReadable turns 128 into
        // 50%.
        assertTrue(brightness(id).getLayoutParams().width < squareWidth);

        Launch.device(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, 128);
        hostUpdates(id);
        // In automatic mode the widget shows A, and tapping it launches Backlight.
        assertEquals("A", brightness(id).getText().toString());
        assertEquals(Backlight.class.getName(), clicked(brightness(id)).getClassName());
    }

    @Test
    public void chooserStoresTheStyleAndReturnsTheWidget() {
        Launch.device(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, 128);
        int id = shadowOf(manager).createWidget(BacklightAppWidgetProvider.class, R.layout.backlight_appwidgetsquare);
        int squareWidth = brightness(id).getLayoutParams().width;
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);

        Activity chooser = Robolectric.buildActivity(BacklightAppWidgetConfigure.class, intent).setup().get();
        chooser.findViewById(R.id.widgetIcon).performClick();
        assertEquals("icon", Launch.prefs().getString("widgetType", null));
        // The chooser redraws the widget itself; no host update runs before this check.
        assertTrue(brightness(id).getLayoutParams().width < squareWidth);
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        // The result carries back the widget id from the configure intent, which the host needs in
        // order to keep the widget.
        assertEquals(id, shadowOf(chooser).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

        ActivityController<BacklightAppWidgetConfigure> left = Robolectric.buildActivity(BacklightAppWidgetConfigure.class, intent).setup();
        left.pause().stop().destroy();
        // A chooser left without a choice reports RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(left.get()).getResultCode());
    }

    @Test
    public void setupWidgetDrawsItsLabelAndOpensSetup() {
        int id = shadowOf(manager).createWidget(BacklightAppSetupWidgetProvider.class, R.layout.backlight_appsetupwidget);
        ImageView label = widget(id).findViewById(R.id.setupText);
        // The label is drawn into a bitmap 100 pixels wide rather than set as text.
        assertEquals(100, ((BitmapDrawable) label.getDrawable()).getBitmap().getWidth());
        assertEquals(BacklightSetup.class.getName(), clicked(widget(id).findViewById(R.id.buttonAccessSetup)).getClassName());
    }
}
