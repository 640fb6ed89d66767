// Stand-in for Firebase Remote Config (not served here): its settings.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
	private final long fetchTimeoutInSeconds;
	private final long minimumFetchIntervalInSeconds;

	private FirebaseRemoteConfigSettings(Builder builder) {
		fetchTimeoutInSeconds = builder.fetchTimeoutInSeconds;
		minimumFetchIntervalInSeconds = builder.minimumFetchIntervalInSeconds;
	}

	public long getFetchTimeoutInSeconds() {
		return fetchTimeoutInSeconds;
	}

	public long getMinimumFetchIntervalInSeconds() {
		return minimumFetchIntervalInSeconds;
	}

	public static class Builder {
		private long fetchTimeoutInSeconds = 60L;
		private long minimumFetchIntervalInSeconds = 12 * 60 * 60L;

		public Builder setFetchTimeoutInSeconds(long duration) {
			fetchTimeoutInSeconds = duration;
			return this;
		}

		public Builder setMinimumFetchIntervalInSeconds(long duration) {
			minimumFetchIntervalInSeconds = duration;
			return this;
		}

		public FirebaseRemoteConfigSettings build() {
			return new FirebaseRemoteConfigSettings(this);
		}
	}
}
