/*
 * Bridges the Amazon Appstore purchasing callbacks to the activity. Product data is cached by SKU.
 * Receipts are checked against AmazonSku, then fulfilled, and a grant becomes an onPurchaseResult
 * call on the UI thread. activate and deactivate follow the activity's lifecycle: a grant that
 * arrives while inactive sets a flag, and activate delivers it later. Failures are delivered at
 * once whether the manager is active or not.
 */
package iap;

import android.util.Log;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.Receipt;
import com.fenvidex.crossword.big.core.BaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps what the Amazon Appstore reported (user, products) and turns receipts into purchase results
 * for the activity. While the activity is paused (deactivated) a granted purchase is held and handed
 * over on activate().
 */
public class AmazonIapManager {
	private static final String TAG = "AmazonIAPsApp";

	private final BaseActivity activity;
	/**
	 * Keyed by SKU. setProducts merges new data in, and a later entry for the same SKU replaces
	 * the earlier one.
	 */
	private final Map<String, Product> products = new HashMap<String, Product>();
	private boolean active = false;
	/**
	 * A single flag, so several grants that arrive while inactive are delivered as one result on
	 * activate.
	 */
	private boolean grantPending = false;

	public AmazonIapManager(BaseActivity activity) {
		this.activity = activity;
	}

	public void activate() {
		active = true;
		if (grantPending) {
			grantPending = false;
			// The pending grant is cleared before delivery, so it is handed over only once.
			deliver(true, true);
		}
	}

	public void deactivate() {
		active = false;
	}

	/**
	 * Null values mean the user data could not be read.
	 */
	public void setAmazonUser(String userId, String marketplace) {
		// Only logs the values; nothing is stored.
		Log.d(TAG, "setAmazonUser: " + userId + " " + marketplace);
	}

	public void setProducts(Map<String, Product> productData) {
		products.putAll(productData);
	}

	/**
	 * Returns null for a SKU the Appstore did not report.
	 */
	public Product getProduct(String sku) {
		return products.get(sku);
	}

	/**
	 * A receipt for one of the app's SKUs is fulfilled and granted; a cancelled receipt grants
	 * nothing, and an unknown SKU is reported unavailable.
	 */
	public void handleReceipt(Receipt receipt) {
		Log.d(TAG, "handleReceipt: " + receipt.getReceiptId() + " " + receipt.getSku());
		if (receipt.isCanceled()) {
			// A cancelled receipt is neither fulfilled nor reported to the activity.
			return;
		}
		if (AmazonSku.fromSku(receipt.getSku()) == null) {
			PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.UNAVAILABLE);
			return;
		}
		// Fulfillment is reported to the Appstore at once, even when the grant itself must wait
		// for activate.
		PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
		if (active) {
			deliver(true, true);
		} else {
			grantPending = true;
		}
	}

	public void handlePurchaseFailed(String reason) {
		Log.d(TAG, "purchase failed: " + reason);
		// Unlike a grant, a failure is delivered even while the manager is inactive.
		deliver(false, false);
	}

	private void deliver(final boolean success, final boolean granted) {
		// Posting through runOnUiThread means onPurchaseResult always runs on the UI thread,
		// whichever thread called deliver.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.onPurchaseResult(success, granted);
			}
		});
	}
}
