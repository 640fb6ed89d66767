// Stand-in for the Google User Messaging Platform (not served here): a consent form.
package com.google.android.ump;

import android.app.Activity;

public interface ConsentForm {
	void show(Activity activity, OnConsentFormDismissedListener onConsentFormDismissedListener);

	interface OnConsentFormDismissedListener {
		void onConsentFormDismissed(FormError formError);
	}
}
