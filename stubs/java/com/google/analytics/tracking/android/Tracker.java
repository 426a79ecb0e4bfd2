/* Stand-in for Google Analytics v2 (libGoogleAnalyticsV2, not served): an analytics service, so this takes the calls and sends nothing. */
package com.google.analytics.tracking.android;

public class Tracker {
	public void setStartSession(boolean bStart) {
	}

	public void sendView(String sScreenName) {
	}

	public void sendEvent(String sCategory, String sAction, String sLabel, Long lValue) {
	}

	public void setCustomDimension(int iIndex, String sValue) {
	}
}
