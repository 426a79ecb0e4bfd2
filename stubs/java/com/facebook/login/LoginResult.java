/* Stand-in for the Facebook SDK 4.x (a sign-in service): no Facebook account is ever signed in here. */
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
	private LoginResult() {
		// no login ever succeeds here
	}

	public AccessToken getAccessToken() {
		return null;
	}
}
