/* Stand-in for the in-app billing v2 sample API (com.android.billing, a billing service): it answers unpaid, nothing in it marks an item bought. */
package com.android.billing;

public class Consts {
	public enum PurchaseState { PURCHASED, CANCELED, REFUNDED }

	public enum ResponseCode { RESULT_OK, RESULT_USER_CANCELED, RESULT_ITEM_UNAVAILABLE, RESULT_ERROR }
}
