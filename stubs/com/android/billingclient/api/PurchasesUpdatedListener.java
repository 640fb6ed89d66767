// Stand-in for Google Play Billing (not served here): told of purchases made or updated through the billing flow.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
	void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
