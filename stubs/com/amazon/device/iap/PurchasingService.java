// Stand-in for the Amazon Appstore IAP SDK (not served here): there is no Appstore here. Requests are answered on the main
// looper through the registered listener: a local user, no catalogue (every SKU unavailable), no purchases
// (unpaid), and a purchase always FAILED.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class PurchasingService {
	public static final boolean IS_SANDBOX_MODE = true;
	private static final String TAG = "PurchasingService";
	private static final UserData USER = new UserData("local-user", "US");
	private static PurchasingListener listener;

	private PurchasingService() {
	}

	public static void registerListener(Context context, PurchasingListener purchasingListener) {
		listener = purchasingListener;
	}

	public static RequestId getUserData() {
		final RequestId id = new RequestId();
		answer(l -> l.onUserDataResponse(new UserDataResponse(id, UserDataResponse.RequestStatus.SUCCESSFUL, USER)));
		return id;
	}

	/**
	 * The reset flag is ignored here, so the receipts are always empty and hasMore is false; the
	 * Appstore SDK uses reset to choose between all receipts and only those since the last call.
	 */
	public static RequestId getPurchaseUpdates(boolean reset) {
		final RequestId id = new RequestId();
		answer(l -> l.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(id,
				PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, USER, new ArrayList<Receipt>(), false)));
		return id;
	}

	public static RequestId getProductData(Set<String> skus) {
		final RequestId id = new RequestId();
		final Set<String> unavailable = new HashSet<>(skus);
		answer(l -> l.onProductDataResponse(new ProductDataResponse(id,
				ProductDataResponse.RequestStatus.SUCCESSFUL, new HashMap<String, Product>(), unavailable)));
		return id;
	}

	public static RequestId purchase(String sku) {
		final RequestId id = new RequestId();
		answer(l -> l.onPurchaseResponse(new PurchaseResponse(id, PurchaseResponse.RequestStatus.FAILED, USER, null)));
		return id;
	}

	/**
	 * This only logs here; the Appstore SDK reports the fulfillment result to the Appstore.
	 */
	public static void notifyFulfillment(String receiptId, FulfillmentResult fulfillmentResult) {
		Log.d(TAG, "notifyFulfillment: " + receiptId + " " + fulfillmentResult);
	}

	private interface Answer {
		void to(PurchasingListener listener);
	}

	private static void answer(final Answer answer) {
		final PurchasingListener l = listener;
		if (l == null) {
			Log.e(TAG, "No PurchasingListener registered");
			return;
		}
		new Handler(Looper.getMainLooper()).post(() -> answer.to(l));
	}
}
