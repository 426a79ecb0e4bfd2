/* Stand-in for the Facebook SDK 4.x (a sign-in service): no Facebook account is ever signed in here. */
package com.facebook.share;

public interface Sharer {
	class Result {
		private Result() {
			// nothing is ever posted here
		}

		public String getPostId() {
			return null;
		}
	}
}
