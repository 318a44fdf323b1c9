package com.talvator.backlight;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.talvator.backlight.ads.Ads;
import com.talvator.backlight.analytics.BacklightAnalytics;
import com.talvator.backlight.helper.BacklightUtils;

/**
 * Activity involved with setting the user's preferences, updating
 * the preference screen, checking the build number against the
 * last version dialog, etc.
 */
public class BacklightPreferences extends PreferenceActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String TAG = BacklightPreferences.class.getName();
    private BacklightAnalytics analytics;
    /**
     * Static and set again in each onCreate; the listener is registered on it there and
     * unregistered in onDestroy.
     */
    private static SharedPreferences PREFERENCES;
    private static final int SETUP_DIALOG = 0;
    EditTextPreference brightnessValues;
    String originalSummary;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.admob);
        PREFERENCES = PreferenceManager.getDefaultSharedPreferences(this);
        PREFERENCES.registerOnSharedPreferenceChangeListener(this);
        analytics = new BacklightAnalytics(PREFERENCES);
        
        addPreferencesFromResource(R.layout.preferences);

        brightnessValues = (EditTextPreference) findPreference("brightnessValues");

        try {
            // The summary is captured once, before setPreferenceSummary replaces it, so it keeps
            // the default text from the resource. A missing summary falls back to "".
            originalSummary = brightnessValues.getSummary().toString();
        } catch (NullPointerException e) {
            originalSummary = "";
        }
        
        Ads.applyAd(this, R.id.backlightAds);
    }

    @Override
    public void onStart() {
        super.onStart();
        analytics.startAnalytics(this, TAG);

        // determine if the version is new and needs to be shown
        isNewVersion(getClass().getPackage().getName());
    }

    @Override
    public void onResume() {
        super.onResume();
        setPreferenceSummary();
    }

    @Override
    protected void onDestroy() {
        PREFERENCES.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    /*
     * Shows the setup dialog once when the installed version code is newer
     * than the last acknowledged one
     */
    @SuppressWarnings("deprecation")
    public void isNewVersion(String pkg) {
        int currentVersion = BacklightUtils.getAppVersionCode(this, pkg);

        // The new version is stored before the dialog is shown, so the dialog appears once per
        // version upgrade even if it is dismissed without a tap. A first install counts as new
        // because the default is 0.
        if(currentVersion > PREFERENCES.getInt("setupAckVersion", 0)) {
            SharedPreferences.Editor editor = PREFERENCES.edit();
            editor.putInt("setupAckVersion", currentVersion);
            editor.commit();
            showDialog(SETUP_DIALOG);
        }
    }
    
    /*
     * Creates the setup dialog.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int id) {
        switch(id) {
        case SETUP_DIALOG:
            return new AlertDialog.Builder(BacklightPreferences.this)
                .setIcon(R.drawable.alert_dialog_icon)
                .setTitle(R.string.pageBacklightSetupTitle)
                .setMessage(R.string.pageBacklightSetupNote)
                .setPositiveButton(R.string.buttonIUnderstand, new DialogInterface.OnClickListener() {
                    // The button only dismisses the dialog; the acknowledgement was already saved
                    // in isNewVersion.
                    public void onClick(DialogInterface dialog, int whichButton) {}
                }).create();
        default:
            return null;
        }
    }

    /*
     * OnSharedPreferenceChangeListener
     * - Runs when preferences change on the page.
     */
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Any key change triggers this, not only brightnessValues, and the summary is then rebuilt
        // from the stored value.
        setPreferenceSummary();
    }

    /*
     * Sets the summary for the preference edit box.
     */
    private void setPreferenceSummary() {
        String vals = PREFERENCES.getString("brightnessValues", "");

        if (brightnessValues != null && originalSummary != null) {
            // The summary shows both the resource default and the currently saved list, on two
            // lines.
            brightnessValues.setSummary("Default: " + originalSummary + "\n" + "Current: " + vals);
        }
    }
}
