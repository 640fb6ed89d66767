// Stand-in for the Google User Messaging Platform (not served here): no consent message is configured here, so after a consent
// information update consent is NOT_REQUIRED and ads may be requested; the forms are dismissed at once
// without error (on the main looper); before any consent information update there is no privacy options
// form, and showing it answers an error. privacyOptionsFormShown counts the privacy options forms shown.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {
	/** How many times the privacy options form has been shown in this process. */
	public static int privacyOptionsFormShown;

	private static Consent consent;

	private UserMessagingPlatform() {
	}

	public static synchronized ConsentInformation getConsentInformation(Context context) {
		if (consent == null) {
			consent = new Consent();
		}
		return consent;
	}

	public static void loadAndShowConsentFormIfRequired(Activity activity,
			final ConsentForm.OnConsentFormDismissedListener onConsentFormDismissedListener) {
		new Handler(Looper.getMainLooper()).post(() -> onConsentFormDismissedListener.onConsentFormDismissed(null));
	}

	public static void showPrivacyOptionsForm(Activity activity,
			final ConsentForm.OnConsentFormDismissedListener onConsentFormDismissedListener) {
		final FormError error = consent == null || consent.status == ConsentInformation.ConsentStatus.UNKNOWN
				? new FormError(FormError.ErrorCode.INVALID_OPERATION, "No privacy options form is available") : null;
		if (error == null) {
			privacyOptionsFormShown++;
		}
		new Handler(Looper.getMainLooper()).post(() -> onConsentFormDismissedListener.onConsentFormDismissed(error));
	}

	private static final class Consent implements ConsentInformation {
		private int status = ConsentStatus.UNKNOWN;

		@Override
		public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
				final OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
			// Never calls onFailure and ignores the parameters; the real request can fail, for
			// instance with no network, through the failure listener.
			new Handler(Looper.getMainLooper()).post(() -> {
				status = ConsentStatus.NOT_REQUIRED;
				onSuccess.onConsentInfoUpdateSuccess();
			});
		}

		@Override
		public boolean canRequestAds() {
			return status == ConsentStatus.NOT_REQUIRED || status == ConsentStatus.OBTAINED;
		}

		@Override
		public int getConsentStatus() {
			return status;
		}

		@Override
		public boolean isConsentFormAvailable() {
			return false;
		}

		@Override
		public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
			return status == ConsentStatus.UNKNOWN ? PrivacyOptionsRequirementStatus.UNKNOWN
					: PrivacyOptionsRequirementStatus.NOT_REQUIRED;
		}

		@Override
		public void reset() {
			status = ConsentStatus.UNKNOWN;
		}
	}
}
