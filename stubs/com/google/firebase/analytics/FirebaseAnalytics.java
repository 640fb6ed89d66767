// Stand-in for Firebase Analytics (not served here): events are logged to logcat and kept in memory (loggedEvents) instead of being sent.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {
	/** Every event logged in this process, in order: name and a copy of its parameters (null if none). */
	public static final List<Pair<String, Bundle>> loggedEvents = Collections.synchronizedList(new ArrayList<>());

	private static FirebaseAnalytics instance;

	private FirebaseAnalytics() {
	}

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new FirebaseAnalytics();
		}
		return instance;
	}

	public void logEvent(String name, Bundle params) {
		Log.d("FA", "Logging event: " + name + ", params: " + params);
		// Every event is kept as given; the real SDK checks event and parameter names and can drop
		// an event whose name it rejects.
		loggedEvents.add(new Pair<>(name, params == null ? null : new Bundle(params)));
	}

	public static class Event {
		public static final String EARN_VIRTUAL_CURRENCY = "earn_virtual_currency";
		public static final String SPEND_VIRTUAL_CURRENCY = "spend_virtual_currency";
		public static final String SELECT_PROMOTION = "select_promotion";

		protected Event() {
		}
	}

	public static class Param {
		public static final String CONTENT_TYPE = "content_type";
		public static final String ITEM_ID = "item_id";
		public static final String ITEM_NAME = "item_name";
		public static final String ITEM_CATEGORY = "item_category";
		public static final String ITEM_BRAND = "item_brand";
		public static final String ITEMS = "items";
		public static final String PRICE = "price";
		public static final String VALUE = "value";
		public static final String VIRTUAL_CURRENCY_NAME = "virtual_currency_name";
		public static final String PROMOTION_ID = "promotion_id";
		public static final String PROMOTION_NAME = "promotion_name";
		public static final String LOCATION_ID = "location_id";

		protected Param() {
		}
	}
}
