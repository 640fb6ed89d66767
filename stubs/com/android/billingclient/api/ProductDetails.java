// Stand-in for Google Play Billing (not served here): details of one product in the store's catalogue.
package com.android.billingclient.api;

public final class ProductDetails {
	private final String productId;
	private final String productType;

	ProductDetails(String productId, String productType) {
		this.productId = productId;
		this.productType = productType;
	}

	public String getProductId() {
		return productId;
	}

	public String getProductType() {
		return productType;
	}

	/**
	 * Here the name and title echo the product id; Play Billing gives the listing's own texts.
	 */
	public String getName() {
		return productId;
	}

	public String getTitle() {
		return productId;
	}

	public String getDescription() {
		return "";
	}

	@Override
	public String toString() {
		return "ProductDetails{productId='" + productId + "', productType='" + productType + "'}";
	}
}
