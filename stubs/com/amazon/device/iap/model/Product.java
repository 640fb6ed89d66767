// Stand-in for the Amazon Appstore IAP SDK (not served here): a product of the catalogue.
package com.amazon.device.iap.model;

public final class Product {
	private final String sku;
	private final ProductType productType;
	private final String title;
	private final String description;
	private final String price;

	public Product(String sku, ProductType productType, String title, String description, String price) {
		this.sku = sku;
		this.productType = productType;
		this.title = title;
		this.description = description;
		this.price = price;
	}

	public String getSku() {
		return sku;
	}

	public ProductType getProductType() {
		return productType;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * The price is kept only for toString, since there is no getPrice here, unlike the SDK's
	 * Product.
	 */
	@Override
	public String toString() {
		return "Product{sku=" + sku + ", productType=" + productType + ", title=" + title + ", price=" + price + "}";
	}
}
