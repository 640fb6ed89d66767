/*
 * Lists each in-app product with its Play store product id and its Play Billing product type.
 * BillingProducts builds its product details query from these.
 */
package billing;

import com.android.billingclient.api.BillingClient;

/**
 * The in-app products sold. PURCHASE is the one-time purchase that makes the game paid (no ads, no
 * coin prices).
 */
public enum PurchaseItem {
	/**
	 * INAPP marks a one-time product, not a subscription. The id must match the product set up in
	 * the store for a query to return it.
	 */
	PURCHASE("remove_ads", BillingClient.ProductType.INAPP);

	private final String productId;
	private final String productType;

	PurchaseItem(String productId, String productType) {
		this.productId = productId;
		this.productType = productType;
	}

	public String getProductId() {
		return productId;
	}

	public String getProductType() {
		return productType;
	}
}
