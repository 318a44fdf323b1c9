/*
 * Setup screen where the user either opens the full preferences screen or saves a fixed set of
 * default settings; either choice closes this screen. On each resume it asks for permission to
 * change system settings when that permission is missing. Once the permission is held and the
 * installed version code is higher than the last one recorded, it fetches release notes in the
 * background. If the result is non-empty, it shows the notes in a dialog. The fetched text passes
 * from the background task to the dialog builder through the static whatsNew field.
 */
package com.talvator.backlight;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.talvator.backlight.ads.Ads;
import com.talvator.backlight.analytics.BacklightAnalytics;
import com.talvator.backlight.helper.BacklightUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class BacklightSetup extends Activity {
	
	private static final String TAG = BacklightSetup.class.getName();
	
	/**
	 * Set by GetWhatsNew.onPostExecute before the dialog is requested; onCreateDialog reads it to
	 * build the release-notes view.
	 */
	private static String whatsNew = "";
    private static final int PERMISSIONS_DIALOG = 0;
    private static final int WHATS_NEW_DIALOG = 1;
    private SharedPreferences PREFERENCES;
    private BacklightAnalytics analytics;
	
	Context mContext;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.backlight_setup);
        mContext = this;

		// Must be set before the analytics object is built and before onResume, since isNewVersion
		// reads and writes this store.
		PREFERENCES = PreferenceManager.getDefaultSharedPreferences(mContext);
        analytics = new BacklightAnalytics(PREFERENCES);
        
		// The title shows the version name in parentheses, for example "Label (2.1)"; if the
		// lookup fails the version part is empty, giving "Label ()".
		setTitle(getString(R.string.app_widget_setup_label)
                 .concat(" (")
                 .concat(BacklightUtils.getAppVersionName(mContext, mContext.getClass().getPackage().getName(), ""))
                 .concat(")"));
        TextView textHomeFooter = findViewById(R.id.textHomeFooter);
        // Makes any web, email or phone text in the footer clickable.
        Linkify.addLinks(textHomeFooter, Linkify.ALL);
        textHomeFooter.setMovementMethod(LinkMovementMethod.getInstance());

		Button preferencesButton = findViewById(R.id.buttonSetPreferences);
		preferencesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Intent intent = new Intent(BacklightSetup.this.mContext, BacklightPreferences.class);
				startActivity(intent);
				// Closes setup so that going back from the preferences screen does not return
				// here.
				finish();
			}
		});
		Button defaultPreferencesButton = findViewById(R.id.buttonUseDefaultPrefs);
		defaultPreferencesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Writes the same five keys that a user would otherwise set on the preferences
				// screen, using the values from CONSTANTS.
				SharedPreferences.Editor editor = PREFERENCES.edit();
				editor.putString("brightnessValues", CONSTANTS.BRIGHTNESS_VALUES_DEFAULT);
				editor.putBoolean("showIntensity",CONSTANTS.SHOW_INTENSITY_DEFAULT);
				editor.putString("intensityPopupDuration", CONSTANTS.INTENSITY_POPUP_DURATION_DEFAULT);
				editor.putBoolean("convertToReadable", CONSTANTS.CONVERT_TO_READABLE_DEFAULT);
				editor.putBoolean("allowAnalytics", CONSTANTS.ALLOW_ANALYTICS_DEFAULT);
				// commit writes synchronously, so the defaults are stored before finish closes the
				// screen.
				editor.commit();
				finish();
			}
		});
		Ads.applyAd(this, R.id.backlightSetupAds);

	}
    
	@Override
	public void onStart() {
        super.onStart();
        analytics.startAnalytics(mContext, TAG);
	}

	@Override
	public void onResume() {
        super.onResume();
        // On API 23 and higher, writing system settings needs a grant the user gives in system
        // settings, so the dialog appears again on every resume until it is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
		    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !Settings.System.canWrite(mContext)) {
			    showDialog(PERMISSIONS_DIALOG);
		    }
        }
        // Runs after the permission check, so release notes are fetched only once the grant is
        // present.
        isNewVersion(mContext.getClass().getPackage().getName());
	}
	
    @Override
    protected Dialog onCreateDialog(int id) {
        // Returns null for an unknown id, and also for WHATS_NEW_DIALOG while whatsNew is still
        // empty.
        Dialog dialog = null;
        AlertDialog.Builder builder;

        switch(id) {
            case PERMISSIONS_DIALOG:
            	// The "package:" scheme makes the settings screen open directly on this app's
            	// entry.
            	final Uri packageUri = Uri.parse("package:" + getPackageName());
            	builder = new AlertDialog.Builder(mContext);
                builder.setIcon(R.drawable.alert_dialog_icon)
                .setTitle(getString(R.string.dialogAskPermissionTitle))
                .setMessage(getString(R.string.dialogAskPermissionMessage))
                .setCancelable(true).setPositiveButton(getString(R.string.dialogAskPermissionOk),
                    new DialogInterface.OnClickListener() {
                        @RequiresApi(api = Build.VERSION_CODES.M)
						public void onClick(DialogInterface dialog, int id) {
                            final Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            intent.setData(packageUri);
                            // Starts the settings screen in its own task.
                            intent.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    });
                dialog = builder.create();
                break;
			case WHATS_NEW_DIALOG:
				// showDialog calls onCreateDialog only the first time for each id and then reuses
				// the dialog, so the text read here is fixed at that first creation.
				if (! whatsNew.equals("")) {
					WebView wv = new WebView(mContext);
					String html = "<html><body>" + whatsNew + "</body></html>";
					wv.loadData(html,"text/html", "UTF-8");
            		builder = new AlertDialog.Builder(mContext);
	                builder.setIcon(R.drawable.alert_dialog_icon)
	                    .setTitle(String.format(
							getString(R.string.dialogChangelogTitle),BacklightUtils.getAppVersionName(mContext, mContext.getClass().getPackage().getName(),"0")
						))
	                    .setView(wv)
	                    .setPositiveButton(R.string.buttonOk, new DialogInterface.OnClickListener() {
	                       public void onClick(DialogInterface dialog, int whichButton) {
	                       }
	                    });
	                dialog = builder.create();
	                break;
				}
        }
        return dialog;
    }
    
    /**
     * Reads the whole stream as text and closes it. Each line ends with "\n", so "a\nb" becomes
     * "a\nb\n". If a read fails, the text gathered so far is returned.
     */
    private String convertStreamToString(InputStream is) {

		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		String line;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line).append("\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
    
	/**
	 * Compares the installed version code with the stored "whatsNewVersion". For example, with
	 * code 12 and a stored 0, it starts the fetch and stores 12; on the next resume 12 > 12 is
	 * false, so nothing happens.
	 */
	private void isNewVersion(String packageName) {
		int version = BacklightUtils.getAppVersionCode(mContext, packageName);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Settings.System.canWrite(mContext)) {
				if (version > PREFERENCES.getInt("whatsNewVersion", 0)) {
					String url = "http://whatsnew.example/whats_new.php?post=915";
					new GetWhatsNew().execute(url);
					
					
					SharedPreferences.Editor editor = PREFERENCES.edit();
					editor.putInt("whatsNewVersion", version);
					// The version is stored as soon as the fetch starts, so a fetch that fails is
					// not retried on later resumes.
					editor.apply();
				}
			}
		}
	}
    
    /**
     * Downloads the release-notes page off the UI thread and hands the text to the activity on
     * completion.
     */
    private class GetWhatsNew extends AsyncTask<String, Integer, String> {

    	private final String TAG = GetWhatsNew.class.getName();
    	
		protected String doInBackground(String... urls) {
			String whatsNew = "";
			HttpURLConnection urlConnection = null;
			try {
				URL url = new URL(urls[0]);
				urlConnection = (HttpURLConnection) url
						.openConnection();
				// Connection and read timeouts of 5000 ms each keep a slow server from holding the
				// task indefinitely.
				urlConnection.setConnectTimeout(5000); // 5 seconds
				urlConnection.setReadTimeout(5000); // 5 seconds
				urlConnection.setRequestMethod("GET");
				urlConnection.setDoInput(true);
				InputStream in = new BufferedInputStream(
						urlConnection.getInputStream());
				whatsNew = convertStreamToString(in);
			} catch (MalformedURLException mue) {
				Log.e(TAG, "URL is incorrect.", mue);
				analytics.logError(mContext, mue, false);
			} catch (IOException ioe) {
				Log.e(TAG, "Problem accessing whats new content.", ioe);
				analytics.logError(mContext, ioe, false);
			} finally {
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}
			// An empty string means the URL was invalid or the request failed; both cases are
			// logged and sent to analytics.
			return whatsNew;
		}

		protected void onPostExecute(String result) {
			// Runs on the UI thread, so storing the result and showing the dialog are ordered with
			// onCreateDialog's read.
			BacklightSetup.whatsNew = result;
			// Skips the dialog while the activity is finishing, which avoids showing a window for
			// a closing screen.
			if (!isFinishing() && BacklightSetup.whatsNew != null && ! BacklightSetup.whatsNew.equals("")) {
				showDialog(WHATS_NEW_DIALOG);
			}
		}
    }

}
