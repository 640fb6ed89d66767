// Stand-in for Google Play services ProviderInstaller (not served here): the platform's security provider is used as it is, so installing reports success at once (on the main looper).
package com.google.android.gms.security;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class ProviderInstaller {
	public static void installIfNeededAsync(Context context, final ProviderInstallListener listener) {
		new Handler(Looper.getMainLooper()).post(listener::onProviderInstalled);
	}

	public interface ProviderInstallListener {
		void onProviderInstalled();

		void onProviderInstallFailed(int errorCode, Intent recoveryIntent);
	}
}
