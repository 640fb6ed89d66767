// Stand-in for Firebase Remote Config (not served here): there is no config server, so fetches fail and the
// in-app defaults (setDefaultsAsync, read from the app's <defaultsMap> XML resource) are the values read.
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
	public static final long DEFAULT_VALUE_FOR_LONG = 0L;

	private static final String TAG = "FirebaseRemoteConfig";
	private static FirebaseRemoteConfig instance;

	private final FirebaseApp app;
	private final Map<String, String> defaults = new HashMap<>();

	private FirebaseRemoteConfig(FirebaseApp app) {
		this.app = app;
	}

	public static synchronized FirebaseRemoteConfig getInstance() {
		FirebaseApp app = FirebaseApp.getInstance();
		if (instance == null || instance.app != app) {
			instance = new FirebaseRemoteConfig(app);
		}
		return instance;
	}

	/**
	 * The settings are ignored, where the real SDK applies their fetch interval and timeout.
	 */
	public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
		return Tasks.forResult(null);
	}

	/** Reads {@code <defaultsMap><entry><key>K</key><value>V</value></entry>...</defaultsMap>} into the defaults. */
	public Task<Void> setDefaultsAsync(int resourceId) {
		Map<String, String> read = new HashMap<>();
		try (XmlResourceParser parser = app.getApplicationContext().getResources().getXml(resourceId)) {
			String key = null;
			String value = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					if ("key".equals(parser.getName())) {
						key = parser.nextText();
					} else if ("value".equals(parser.getName())) {
						value = parser.nextText();
					}
				} else if (event == XmlPullParser.END_TAG && "entry".equals(parser.getName())) {
					if (key != null && value != null) {
						read.put(key, value);
					}
					key = null;
					value = null;
				}
			}
		} catch (XmlPullParserException | IOException e) {
			Log.e(TAG, "Encountered an error while parsing the defaults XML file.", e);
			return Tasks.forException(e);
		}
		defaults.clear();
		defaults.putAll(read);
		return Tasks.forResult(null);
	}

	/** No config server is reachable here: the fetch fails. */
	public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
		return Tasks.forException(new IOException("The Remote Config server is not reachable."));
	}

	/** Answers false: nothing was ever fetched, so nothing new is activated. */
	public Task<Boolean> activate() {
		return Tasks.forResult(false);
	}

	public long getLong(String key) {
		String value = defaults.get(key);
		if (value != null) {
			try {
				return Long.parseLong(value.trim());
			} catch (NumberFormatException e) {
				Log.w(TAG, "Value \"" + value + "\" for key \"" + key + "\" cannot be converted to long.");
			}
		}
		return DEFAULT_VALUE_FOR_LONG;
	}
}
