/* Stand-in for the Facebook SDK 4.x (a sign-in service): no Facebook account is ever signed in here. */
package com.facebook;

public class FacebookException extends RuntimeException {
}
