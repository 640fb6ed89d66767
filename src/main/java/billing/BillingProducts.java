/*
 * Turns every PurchaseItem into a Play Billing product query entry. The list goes to a
 * QueryProductDetailsParams request.
 */
package billing;

import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.ArrayList;
import java.util.List;

/**
 * The products whose details are queried from Play Billing: one entry per PurchaseItem, in its order.
 */
public class BillingProducts {
	public static List<QueryProductDetailsParams.Product> getProductList() {
		// A new list on each call, so callers may change it freely.
		List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
		for (PurchaseItem item : PurchaseItem.values()) {
			productList.add(QueryProductDetailsParams.Product.newBuilder()
					.setProductId(item.getProductId())
					.setProductType(item.getProductType())
					.build());
		}
		return productList;
	}
}
