/* Stand-in for Google Analytics v2 (libGoogleAnalyticsV2, not served): an analytics service, so this takes the calls and sends nothing. */
package com.google.analytics.tracking.android;

public class GAServiceManager {
	private static final GAServiceManager instance = new GAServiceManager();

	public static GAServiceManager getInstance() {
		return instance;
	}

	public void setDispatchPeriod(int iSeconds) {
	}

	public void dispatch() {
	}
}
