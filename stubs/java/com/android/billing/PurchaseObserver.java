/* Stand-in for the in-app billing v2 sample API (com.android.billing, a billing service): it answers unpaid, nothing in it marks an item bought. */
package com.android.billing;

import android.app.Activity;
import android.os.Handler;

public abstract class PurchaseObserver {
	final Handler mHandler; // the callbacks run on this handler's thread

	public PurchaseObserver(Activity activity, Handler handler) {
		mHandler = handler;
	}

	public abstract void onBillingSupported(boolean supported, String type);

	public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload);

	public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode);
}
