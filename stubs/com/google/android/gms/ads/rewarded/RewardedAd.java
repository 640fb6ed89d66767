// Stand-in for Google Mobile Ads (not served here): a rewarded ad. load() answers with an ad on the main looper; show() plays
// it out at once: shown, impression, reward earned, dismissed. An ad shows once. Its reward is 1 "reward".
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
	private final String adUnitId;
	private final RewardItem rewardItem = new RewardItem() {
		@Override
		public int getAmount() {
			return 1;
		}

		@Override
		public String getType() {
			return "reward";
		}
	};
	private FullScreenContentCallback callback;
	private boolean shown;

	private RewardedAd(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	/**
	 * Never reports onAdFailedToLoad and ignores the context and request; the real SDK fetches the
	 * ad over the network and can fail.
	 */
	public static void load(Context context, final String adUnitId, AdRequest adRequest, final RewardedAdLoadCallback loadCallback) {
		new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdLoaded(new RewardedAd(adUnitId)));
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

	public void show(Activity activity, final OnUserEarnedRewardListener rewardListener) {
		final FullScreenContentCallback cb = callback;
		final boolean again = shown;
		shown = true;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (again) {
				if (cb != null) {
					cb.onAdFailedToShowFullScreenContent(new AdError(3, "The ad has already been shown.", "com.google.android.gms.ads"));
				}
				return;
			}
			if (cb != null) {
				cb.onAdShowedFullScreenContent();
				cb.onAdImpression();
			}
			rewardListener.onUserEarnedReward(rewardItem);
			if (cb != null) {
				cb.onAdDismissedFullScreenContent();
			}
		});
	}
}
