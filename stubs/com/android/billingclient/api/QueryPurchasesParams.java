// Stand-in for Google Play Billing (not served here): the product type whose owned purchases are queried.
package com.android.billingclient.api;

public final class QueryPurchasesParams {
	String productType;

	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder {
		private String productType;

		private Builder() {
		}

		public Builder setProductType(String productType) {
			this.productType = productType;
			return this;
		}

		/**
		 * Builds with no type set; the billing library's build throws then.
		 */
		public QueryPurchasesParams build() {
			QueryPurchasesParams params = new QueryPurchasesParams();
			params.productType = productType;
			return params;
		}
	}
}
