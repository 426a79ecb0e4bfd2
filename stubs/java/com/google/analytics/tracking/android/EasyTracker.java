/* Stand-in for Google Analytics v2 (libGoogleAnalyticsV2, not served): an analytics service, so this takes the calls and sends nothing. */
package com.google.analytics.tracking.android;

import android.app.Activity;

public class EasyTracker {
	private static final EasyTracker instance = new EasyTracker();

	public static EasyTracker getInstance() {
		return instance;
	}

	public void activityStart(Activity activity) {
	}

	public void activityStop(Activity activity) {
	}
}
