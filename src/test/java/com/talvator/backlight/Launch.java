package com.talvator.backlight;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.Settings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.Supplier;

/** Starts screens as Android does, and sets up the device around them. */
final class Launch {

    private Launch() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    /** A device holds a brightness and its mode, as Robolectric's settings do not. */
    static void device(int mode, int brightness) {
        Settings.System.putInt(app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
        Settings.System.putInt(app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
    }

    static int setting(String name) {
        // -100 means unset; it matches no brightness (0 to 255) and no mode.
        return Settings.System.getInt(app().getContentResolver(), name, -100);
    }

    static void settingsWritable(boolean writable) {
        // The app op backs Settings.System.canWrite; MODE_ERRORED makes it false.
        AppOpsManager ops = app().getSystemService(AppOpsManager.class);
        shadowOf(ops).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app().getPackageName(),
                writable ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    /**
     * Launches the manifest's MAIN/LAUNCHER activity, as the home screen does: an activity that
     * finishes in onCreate is neither started nor resumed, as on Android.
     */
    static Activity launcher() throws Exception {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // The class comes from the manifest, so this follows whichever activity is the launcher.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().postResume().visible();
        }
        return controller.get();
    }

    /**
     * Idles the main looper until another thread's work has come back, such as Backlight's
     * finish() after 150 ms or an AsyncTask's result, or 5 s pass.
     */
    static <T> T await(Supplier<T> result) throws InterruptedException {
        // 500 rounds of 10 ms sleep give about 5 s, plus the time spent idling.
        for (int i = 0; i < 500 && result.get() == null; i++) {
            // Idling runs results posted to the main thread before the next check.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Still null after the time is up; callers check for it.
        return result.get();
    }

    static boolean finishes(Activity activity) throws InterruptedException {
        // Boolean.TRUE only marks success; false means not finishing within 5 s.
        return await(() -> activity.isFinishing() ? Boolean.TRUE : null) != null;
    }
}
