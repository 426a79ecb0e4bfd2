/* Stand-in for the Facebook SDK 4.x (a sign-in service): no Facebook account is ever signed in here. */
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {
	public static void activateApp(Context context) {
		// no app events are sent
	}

	public static void deactivateApp(Context context) {
		// no app events are sent
	}
}
