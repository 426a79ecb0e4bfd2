/* Stand-in for Google Analytics v2 (libGoogleAnalyticsV2, not served): an analytics service, so this takes the calls and sends nothing. */
package com.google.analytics.tracking.android;

import android.content.Context;

public class GoogleAnalytics {
	private static final GoogleAnalytics instance = new GoogleAnalytics();

	public static GoogleAnalytics getInstance(Context context) {
		return instance;
	}

	public Tracker getTracker(String sTrackingId) {
		return new Tracker();
	}
}
