/*
 * Maps each product's Appstore SKU to the same id as the Play PurchaseItem, with a reverse lookup
 * by SKU string.
 */
package iap;

import billing.PurchaseItem;

/**
 * The Amazon Appstore SKUs of the app's products; they are the same ids as the Play products.
 */
public enum AmazonSku {
	PURCHASE(PurchaseItem.PURCHASE.getProductId());

	private final String sku;

	AmazonSku(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}

	/**
	 * Returns null for a SKU the app does not sell.
	 */
	public static AmazonSku fromSku(String sku) {
		// Linear scan over all constants. A null or unknown sku matches nothing and falls through
		// to null.
		for (AmazonSku item : values()) {
			if (item.sku.equals(sku)) {
				return item;
			}
		}
		return null;
	}
}
