// Stand-in for Google Play Billing (not served here): the client of the Play Store's billing service. There is no Play Store
// here: it connects at once, knows the products it is asked about, owns only the purchases a test puts in
// testPurchases (none: unpaid), and its billing flow never sells anything. Answers come on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
	/** Owned in-app purchases, as a test sets them; empty means the user has bought nothing. */
	public static final List<Purchase> testPurchases = new ArrayList<>();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final PurchasesUpdatedListener purchasesUpdatedListener;
	private boolean ready;

	private BillingClient(PurchasesUpdatedListener listener) {
		this.purchasesUpdatedListener = listener;
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	public boolean isReady() {
		return ready;
	}

	/**
	 * Here ready is set at once, setup always reports OK, and onBillingServiceDisconnected is
	 * never called; Play Billing binds to the Play Store service asynchronously and may report a
	 * failed setup or a lost connection.
	 */
	public void startConnection(final BillingClientStateListener listener) {
		ready = true;
		final BillingResult result = result(BillingResponseCode.OK, "");
		handler.post(() -> listener.onBillingSetupFinished(result));
	}

	/**
	 * Only an INAPP query sees testPurchases, so a SUBS query always answers an empty list.
	 */
	public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
		final List<Purchase> owned = new ArrayList<>();
		final BillingResult result;
		if (!ready) {
			result = result(BillingResponseCode.SERVICE_DISCONNECTED, "Service not connected.");
		} else {
			result = result(BillingResponseCode.OK, "");
			if (ProductType.INAPP.equals(params.productType)) {
				owned.addAll(testPurchases);
			}
		}
		handler.post(() -> listener.onQueryPurchasesResponse(result, owned));
	}

	public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
		final List<ProductDetails> details = new ArrayList<>();
		final BillingResult result;
		if (!ready) {
			result = result(BillingResponseCode.SERVICE_DISCONNECTED, "Service not connected.");
		} else {
			result = result(BillingResponseCode.OK, "");
			for (QueryProductDetailsParams.Product product : params.productList) {
				details.add(new ProductDetails(product.productId, product.productType));
			}
		}
		handler.post(() -> listener.onProductDetailsResponse(result, details));
	}

	/** Nothing can be bought here: the flow answers BILLING_UNAVAILABLE, also to the purchases listener. */
	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		final BillingResult result = ready
				? result(BillingResponseCode.BILLING_UNAVAILABLE, "Google Play Store is not available.")
				: result(BillingResponseCode.SERVICE_DISCONNECTED, "Service not connected.");
		if (purchasesUpdatedListener != null) {
			handler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(result, null));
		}
		return result;
	}

	/** Marks the owned purchase with the given token acknowledged; an unknown token answers ITEM_NOT_OWNED. */
	public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
		int code = ready ? BillingResponseCode.ITEM_NOT_OWNED : BillingResponseCode.SERVICE_DISCONNECTED;
		if (ready) {
			for (int i = 0; i < testPurchases.size(); i++) {
				Purchase purchase = testPurchases.get(i);
				if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
					try {
						JSONObject json = new JSONObject(purchase.getOriginalJson()).put("acknowledged", true);
						testPurchases.set(i, new Purchase(json.toString(), purchase.getSignature()));
						code = BillingResponseCode.OK;
					} catch (JSONException e) {
						code = BillingResponseCode.ERROR;
					}
					break;
				}
			}
		}
		final BillingResult result = result(code, "");
		handler.post(() -> listener.onAcknowledgePurchaseResponse(result));
	}

	private static BillingResult result(int code, String message) {
		return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
	}

	public static final class Builder {
		private PurchasesUpdatedListener listener;

		private Builder() {
		}

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder enablePendingPurchases() {
			return this;
		}

		/**
		 * A missing listener is accepted here; Play Billing's build throws
		 * IllegalArgumentException when no purchases-updated listener was set.
		 */
		public BillingClient build() {
			return new BillingClient(listener);
		}
	}

	public @interface BillingResponseCode {
		int SERVICE_TIMEOUT = -3;
		int FEATURE_NOT_SUPPORTED = -2;
		int SERVICE_DISCONNECTED = -1;
		int OK = 0;
		int USER_CANCELED = 1;
		int SERVICE_UNAVAILABLE = 2;
		int BILLING_UNAVAILABLE = 3;
		int ITEM_UNAVAILABLE = 4;
		int DEVELOPER_ERROR = 5;
		int ERROR = 6;
		int ITEM_ALREADY_OWNED = 7;
		int ITEM_NOT_OWNED = 8;
		int NETWORK_ERROR = 12;
	}

	public @interface ProductType {
		String INAPP = "inapp";
		String SUBS = "subs";
	}
}
