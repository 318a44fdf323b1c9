/*
 * Loads a banner ad into an activity's ad view using a request built with a request agent and a
 * fixed list of test devices.
 */
package com.talvator.backlight.ads;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class Ads {
	
	public static void applyAd(Activity activity, int adView) {
		AdView mAdView = activity.findViewById(adView);
		// Devices on the test list receive test ads rather than live ones.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
				.addTestDevice("A5C42ACE7E551D262602B917EC278DF7")
				.addTestDevice("E08735231503C0013A27BEA53EFAE65A")
				.addTestDevice("8257F093870B404EC4F4FD94E1E53855")
				.addTestDevice("A82B65460D233154189C3B7B582AFB7B")
				.addTestDevice("8B90B63B28AE6A4C2B63DA8E053CD60B")
				.setRequestAgent("android_studio:ad_template").build();
		// Assumes the id refers to an AdView in the activity's current layout; otherwise
		// findViewById returns null and this call fails.
		mAdView.loadAd(adRequest);
	}

}
