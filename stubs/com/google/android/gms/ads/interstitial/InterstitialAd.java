// Stand-in for Google Mobile Ads (not served here): an interstitial ad. load() answers with an ad on the main looper;
// show() plays it out at once: shown, impression, dismissed. An ad shows once.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

public class InterstitialAd {
	private final String adUnitId;
	private FullScreenContentCallback callback;
	private boolean shown;

	private InterstitialAd(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	/**
	 * Never reports onAdFailedToLoad and ignores the context and request; the real SDK fetches the
	 * ad over the network and can fail.
	 */
	public static void load(Context context, final String adUnitId, AdRequest adRequest, final InterstitialAdLoadCallback loadCallback) {
		new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdLoaded(new InterstitialAd(adUnitId)));
	}

	public String getAdUnitId() {
		return adUnitId;
	}

	public FullScreenContentCallback getFullScreenContentCallback() {
		return callback;
	}

	public void setFullScreenContentCallback(FullScreenContentCallback callback) {
		this.callback = callback;
	}

	public void show(Activity activity) {
		final FullScreenContentCallback cb = callback;
		final boolean again = shown;
		shown = true;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (cb == null) {
				return;
			}
			if (again) {
				cb.onAdFailedToShowFullScreenContent(new AdError(3, "The ad has already been shown.", "com.google.android.gms.ads"));
				return;
			}
			cb.onAdShowedFullScreenContent();
			cb.onAdImpression();
			cb.onAdDismissedFullScreenContent();
		});
	}
}
