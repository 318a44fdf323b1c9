/*
 * Stand-in for the Google Mobile Ads view, whose service can't be had here: a layout can hold it,
 * and loadAd keeps the request and shows a plain placeholder instead of an ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

	private AdRequest adRequest;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows "Ad" and requests nothing, unlike the real AdView, which loads an ad.
	 */
	public void loadAd(AdRequest request) {
		adRequest = request;
		Log.i("AdView", "placeholder for " + adRequest);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.LTGRAY);
		setTextColor(Color.BLACK);
		setText("Ad");
	}
}
