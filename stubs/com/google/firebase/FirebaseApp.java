// Stand-in for Firebase (not served here): FirebaseApp, the default app holding the application context.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
	public static final String DEFAULT_APP_NAME = "[DEFAULT]";
	private static FirebaseApp defaultApp;

	private final Context applicationContext;

	private FirebaseApp(Context applicationContext) {
		this.applicationContext = applicationContext;
	}

	/**
	 * Makes the default app; while it exists, later calls return it. A different application (a new
	 * process, as each Robolectric test is) gets a new default app.
	 */
	public static synchronized FirebaseApp initializeApp(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (defaultApp == null || defaultApp.applicationContext != app) {
			defaultApp = new FirebaseApp(app);
		}
		return defaultApp;
	}

	/**
	 * The real SDK makes the default app when the process starts (its init provider); here it is made
	 * from the running application when initializeApp has not run for it.
	 */
	public static synchronized FirebaseApp getInstance() {
		Context current = null;
		try {
			current = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
		} catch (ReflectiveOperationException e) {
			// no running application to start from
		}
		if (current != null) {
			return initializeApp(current);
		}
		if (defaultApp == null) {
			throw new IllegalStateException("Default FirebaseApp is not initialized in this process. "
					+ "Make sure to call FirebaseApp.initializeApp(Context) first.");
		}
		return defaultApp;
	}

	public Context getApplicationContext() {
		return applicationContext;
	}

	public String getName() {
		return DEFAULT_APP_NAME;
	}
}
