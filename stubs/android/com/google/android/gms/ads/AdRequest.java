/*
 * Stand-in for the Google Mobile Ads request, whose service can't be had here: it holds what
 * ads/Ads puts into it and asks no server for anything.
 */
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public final class AdRequest {

	private final List<String> testDevices;
	private final String requestAgent;

	private AdRequest(Builder builder) {
		testDevices = new ArrayList<String>(builder.testDevices);
		requestAgent = builder.requestAgent;
	}

	@Override
	public String toString() {
		return "AdRequest " + requestAgent + " " + testDevices;
	}

	public static final class Builder {

		private final List<String> testDevices = new ArrayList<String>();
		private String requestAgent;

		public Builder addTestDevice(String deviceId) {
			testDevices.add(deviceId);
			return this;
		}

		public Builder setRequestAgent(String agent) {
			requestAgent = agent;
			return this;
		}

		public AdRequest build() {
			return new AdRequest(this);
		}
	}
}
