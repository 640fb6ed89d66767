// Stand-in for the Google User Messaging Platform (not served here): the user's consent state.
package com.google.android.ump;

import android.app.Activity;

public interface ConsentInformation {
	void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
			OnConsentInfoUpdateSuccessListener onConsentInfoUpdateSuccessListener,
			OnConsentInfoUpdateFailureListener onConsentInfoUpdateFailureListener);

	boolean canRequestAds();

	int getConsentStatus();

	boolean isConsentFormAvailable();

	PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus();

	void reset();

	interface OnConsentInfoUpdateSuccessListener {
		void onConsentInfoUpdateSuccess();
	}

	interface OnConsentInfoUpdateFailureListener {
		void onConsentInfoUpdateFailure(FormError formError);
	}

	@interface ConsentStatus {
		int UNKNOWN = 0;
		int NOT_REQUIRED = 1;
		int REQUIRED = 2;
		int OBTAINED = 3;
	}

	enum PrivacyOptionsRequirementStatus {
		UNKNOWN, NOT_REQUIRED, REQUIRED
	}
}
