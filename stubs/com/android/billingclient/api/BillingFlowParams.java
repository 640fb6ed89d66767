// Stand-in for Google Play Billing (not served here): what launchBillingFlow is asked to sell.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class BillingFlowParams {
	final List<ProductDetailsParams> productDetailsParamsList = new ArrayList<>();

	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder {
		private final List<ProductDetailsParams> productDetailsParamsList = new ArrayList<>();

		private Builder() {
		}

		public Builder setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParamsList) {
			this.productDetailsParamsList.clear();
			this.productDetailsParamsList.addAll(productDetailsParamsList);
			return this;
		}

		/**
		 * An empty product list is accepted here; Play Billing's build throws when no product
		 * details were given.
		 */
		public BillingFlowParams build() {
			BillingFlowParams params = new BillingFlowParams();
			params.productDetailsParamsList.addAll(productDetailsParamsList);
			return params;
		}
	}

	public static final class ProductDetailsParams {
		final ProductDetails productDetails;

		private ProductDetailsParams(ProductDetails productDetails) {
			this.productDetails = productDetails;
		}

		public static Builder newBuilder() {
			return new Builder();
		}

		public static final class Builder {
			private ProductDetails productDetails;

			private Builder() {
			}

			public Builder setProductDetails(ProductDetails productDetails) {
				this.productDetails = productDetails;
				return this;
			}

			public ProductDetailsParams build() {
				return new ProductDetailsParams(productDetails);
			}
		}
	}
}
