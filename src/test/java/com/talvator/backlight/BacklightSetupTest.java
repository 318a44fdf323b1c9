/*
 * Drives the setup screen under Robolectric through its two buttons, the write-settings dialog and
 * the what's-new dialog fetched over HTTP. Each setup() call builds a fully started screen, so the
 * screen's start-up checks run again every time. The what's-new test serves post files from a
 * temporary folder through a local server, which Java's HTTP proxy properties make the app reach.
 * It also relies on AsyncTask's serial executor running fetches one at a time to order its steps.
 */
package com.talvator.backlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.text.method.LinkMovementMethod;
import android.webkit.WebView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import whatsnew.WhatsNewServer;

@RunWith(RobolectricTestRunner.class)
public class BacklightSetupTest {

    @Rule
    public TemporaryFolder posts = new TemporaryFolder();

    private Activity setup() {
        return Robolectric.buildActivity(BacklightSetup.class).setup().get();
    }

    @Test
    public void buttonsStoreDefaultsOrOpenPreferences() throws Exception {
        // The what's-new test shows that a start fetches nothing once version 1 is stored, so no
        // dialog gets in the way of the buttons here.
        Launch.prefs().edit().putInt("whatsNewVersion", 1).commit();
        Launch.device(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, 128);
        Activity setup = setup();
        assertEquals("Backlight Setup (1.0)", setup.getTitle().toString());
        TextView footer = setup.findViewById(R.id.textHomeFooter);
        assertTrue(footer.getUrls().length > 0 && footer.getMovementMethod() instanceof LinkMovementMethod);
        assertEquals("Ad", ((TextView) setup.findViewById(R.id.backlightSetupAds)).getText().toString());

        setup.findViewById(R.id.buttonUseDefaultPrefs).performClick();
        assertTrue(setup.isFinishing());
        assertEquals("1,50,150,255", Launch.prefs().getString("brightnessValues", null));
        assertEquals("short", Launch.prefs().getString("intensityPopupDuration", null));
        assertTrue(Launch.prefs().getBoolean("allowAnalytics", false));
        // With defaults in place, the launch starts no setup screen, and from 128 it moves to 50,
        // the list's second entry.
        Activity backlight = Launch.launcher();
        assertNull(shadowOf(backlight).getNextStartedActivity());
        assertEquals(50, Launch.setting(Settings.System.SCREEN_BRIGHTNESS));

        setup = setup();
        setup.findViewById(R.id.buttonSetPreferences).performClick();
        assertTrue(setup.isFinishing());
        assertEquals(BacklightPreferences.class.getName(), shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutWriteSettingsTheDialogOpensTheSystemScreen() {
        // With the write-settings app op set to errored, the screen asks for permission first.
        Launch.settingsWritable(false);
        Activity setup = setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(setup.getString(R.string.dialogAskPermissionTitle), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the dialog's click be handled, which starts the system
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(setup).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, intent.getAction());
        assertEquals("package:com.talvator.backlight", intent.getDataString());
    }

    /**
     * FlurryAgent logs each onError call as a message starting with "error", so this list holds
     * the errors the app reported.
     */
    private static List<ShadowLog.LogItem> errorsSent() {
        return ShadowLog.getLogsForTag("FlurryAgent").stream().filter(l -> l.msg.startsWith("error")).toList();
    }

    @Test
    public void whatsNewIsFetchedOncePerVersion() throws Exception {
        Path post = posts.getRoot().toPath().resolve("915.html");
        Files.writeString(post, "<p>Widget styles</p>");
        HttpServer server = WhatsNewServer.start(0, posts.getRoot().toPath());
        // Plain HTTP requests in this JVM now go to the local server, so the app's own URL is
        // answered from the folder; port 0 let the server pick the free port read here.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
        try {
            setup();
            // The fetch runs off the main thread, so await idles the main looper until its dialog
            // appears, for up to about 5 s.
            AlertDialog dialog = Launch.await(ShadowAlertDialog::getLatestAlertDialog);
            assertNotNull(dialog);
            assertEquals("What's new in 1.0", shadowOf(dialog).getTitle().toString());
            String html = shadowOf((WebView) shadowOf(dialog).getView()).getLastLoadData().data;
            assertEquals("<html><body><p>Widget styles</p>\n</body></html>", html);
            // The version is stored once the dialog shows, which is what stops the next start from
            // fetching.
            assertEquals(1, Launch.prefs().getInt("whatsNewVersion", 0));

            // Without the post, a fetch would log an error; the second start fetches nothing, and
            // AsyncTask's serial executor runs the third start's fetch after any of the second's.
            Files.delete(post);
            setup();
            Launch.prefs().edit().putInt("whatsNewVersion", 0).commit();
            setup();
            // Waits until the third start's failed fetch has logged its error.
            assertNotNull(Launch.await(() -> errorsSent().isEmpty() ? null : errorsSent()));
            shadowOf(Looper.getMainLooper()).idle();
            // After the looper is idled there is still only one error, the third start's.
            assertEquals(1, errorsSent().size());
            // A failed fetch shows no dialog, so the latest one is still the first.
            assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());

            // A setup button that closes the screen before the fetch comes back leaves no dialog;
            // a task ahead of it on the serial executor holds the fetch until the tap.
            Files.writeString(post, "<p>Widget styles</p>");
            Launch.prefs().edit().putInt("whatsNewVersion", 0).commit();
            CountDownLatch tapped = new CountDownLatch(1);
            // Holds the serial executor until the tap, or for at most 5 s.
            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                try {
                    tapped.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            });
            setup().findViewById(R.id.buttonUseDefaultPrefs).performClick();
            tapped.countDown();
            CountDownLatch fetched = new CountDownLatch(1);
            // This task is queued behind the fetch on the same serial executor, so it runs only
            // after the fetch has finished.
            AsyncTask.SERIAL_EXECUTOR.execute(fetched::countDown);
            assertTrue(fetched.await(5, TimeUnit.SECONDS));
            // Idling delivers the fetch's result to the main thread, where the closed screen must
            // not show a dialog.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
        } finally {
            // Clearing the proxy keeps later tests in this JVM from sending HTTP to a server that
            // is about to stop.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.stop(0);
        }
    }
}
