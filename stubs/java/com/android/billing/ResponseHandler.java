/*
 * Stand-in for the in-app billing v2 sample API (com.android.billing, a billing service): it answers unpaid, nothing
 * in it marks an item bought. It keeps the registered observer; purchaseResponse and responseCodeReceived deliver
 * to it only what their caller (a test) passes.
 */
package com.android.billing;

public class ResponseHandler {
	private static PurchaseObserver sPurchaseObserver = null;

	public static synchronized void register(PurchaseObserver observer) {
		sPurchaseObserver = observer;
	}

	public static synchronized void unregister(PurchaseObserver observer) {
		if (sPurchaseObserver == observer) {
			sPurchaseObserver = null;
		}
	}

	public static synchronized void purchaseResponse(final Consts.PurchaseState purchaseState, final String itemId, final int quantity, final long purchaseTime, final String developerPayload) {
		final PurchaseObserver observer = sPurchaseObserver;
		if (observer != null) {
			observer.mHandler.post(() -> observer.onPurchaseStateChange(purchaseState, itemId, quantity, purchaseTime, developerPayload));
		}
	}

	public static synchronized void responseCodeReceived(final BillingService.RequestPurchase request, final Consts.ResponseCode responseCode) {
		final PurchaseObserver observer = sPurchaseObserver;
		if (observer != null) {
			observer.mHandler.post(() -> observer.onRequestPurchaseResponse(request, responseCode));
		}
	}
}
