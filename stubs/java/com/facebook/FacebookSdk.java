/* Stand-in for the Facebook SDK 4.x (a sign-in service): no Facebook account is ever signed in here. */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
	public static void sdkInitialize(Context context) {
		// nothing to set up: there is no Facebook service here
	}
}
