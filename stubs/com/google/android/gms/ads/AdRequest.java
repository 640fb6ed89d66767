// Stand-in for Google Mobile Ads (not served here): a request for an ad.
package com.google.android.gms.ads;

public class AdRequest {
	protected AdRequest(Builder builder) {
	}

	public static class Builder {
		public Builder() {
		}

		public AdRequest build() {
			return new AdRequest(this);
		}
	}
}
