/* Stand-in for the in-app billing v2 sample API (com.android.billing, a billing service): it answers unpaid, nothing in it marks an item bought. */
package com.android.billing;

public class BillingService {
	public static class RequestPurchase {
		public final String mProductId;

		public RequestPurchase(String sProductId) {
			mProductId = sProductId;
		}
	}

	public static class RestoreTransactions {
	}
}
