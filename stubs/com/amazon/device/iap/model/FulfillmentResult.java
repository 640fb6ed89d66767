// Stand-in for the Amazon Appstore IAP SDK (not served here): whether a purchase was fulfilled.
package com.amazon.device.iap.model;

public enum FulfillmentResult {
	FULFILLED, UNAVAILABLE
}
