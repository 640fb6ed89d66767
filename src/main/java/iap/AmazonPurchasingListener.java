/*
 * Receives the Amazon Appstore's asynchronous purchasing callbacks and forwards user, product and
 * receipt data to the AmazonIapManager given at construction. Every callback logs its request
 * status first and acts only on SUCCESSFUL, except that a failed user-data request clears the user
 * and a failed purchase is reported to the manager by status name. Successful purchase and
 * purchase-update responses record the Amazon user before handing over receipts, so the manager
 * knows the current user when it processes them. Failed product-data and purchase-update responses
 * are only logged.
 */
package iap;

import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

/**
 * Passes the Amazon Appstore's answers to the AmazonIapManager.
 */
public class AmazonPurchasingListener implements PurchasingListener {
	/**
	 * Log tag shared by every callback here.
	 */
	private static final String TAG = "AmazonIAPsApp";

	private final AmazonIapManager iapManager;

	public AmazonPurchasingListener(AmazonIapManager iapManager) {
		this.iapManager = iapManager;
	}

	@Override
	public void onUserDataResponse(UserDataResponse response) {
		Log.d(TAG, "onUserDataResponse: " + response.getRequestStatus());
		if (response.getRequestStatus() == UserDataResponse.RequestStatus.SUCCESSFUL) {
			// The user id and marketplace are always passed together, taken from the same
			// UserData.
			iapManager.setAmazonUser(response.getUserData().getUserId(), response.getUserData().getMarketplace());
		} else {
			// Clearing both to null tells the manager there is no signed-in Appstore user, rather
			// than leaving an earlier one in place.
			iapManager.setAmazonUser(null, null);
		}
	}

	@Override
	public void onProductDataResponse(ProductDataResponse response) {
		Log.d(TAG, "onProductDataResponse: " + response.getRequestStatus());
		if (response.getRequestStatus() == ProductDataResponse.RequestStatus.SUCCESSFUL) {
			Log.d(TAG, "onProductDataResponse: unavailable SKUs " + response.getUnavailableSkus());
			iapManager.setProducts(response.getProductData());
		}
	}

	/**
	 * Updates come in pages; the next page is asked for while hasMore() is true.
	 */
	@Override
	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
		Log.d(TAG, "onPurchaseUpdatesResponse: " + response.getRequestStatus());
		if (response.getRequestStatus() == PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) {
			iapManager.setAmazonUser(response.getUserData().getUserId(), response.getUserData().getMarketplace());
			// Each receipt of this page goes to the manager one at a time, in the order the
			// Appstore listed them.
			for (Receipt receipt : response.getReceipts()) {
				iapManager.handleReceipt(receipt);
			}
			if (response.hasMore()) {
				// With false, the next page continues from the last one instead of starting over.
				// Its answer comes back through this same method, so the paging repeats until
				// hasMore() is false.
				PurchasingService.getPurchaseUpdates(false);
			}
		}
	}

	@Override
	public void onPurchaseResponse(PurchaseResponse response) {
		Log.d(TAG, "onPurchaseResponse: " + response.getRequestStatus());
		if (response.getRequestStatus() == PurchaseResponse.RequestStatus.SUCCESSFUL) {
			iapManager.setAmazonUser(response.getUserData().getUserId(), response.getUserData().getMarketplace());
			iapManager.handleReceipt(response.getReceipt());
		} else {
			// The enum constant's name, for example ALREADY_PURCHASED, is the only detail passed
			// on about the failure.
			iapManager.handlePurchaseFailed(response.getRequestStatus().name());
		}
	}
}
