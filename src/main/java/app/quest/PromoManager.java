/*
 * Fetches a promotions list as JSON from a server, caches it in the given preferences and shows it
 * in a dialog. checkLatest requests the list only once the stored expiry has passed, and the
 * Volley response lands in cacheResponse. That method parses it with Gson and, on a new version,
 * stores the raw text and starts loading the promoted banner. refreshPromo later rebuilds
 * promoData from that cached text, or from the bundled default asset when nothing is cached;
 * showPromo needs promoData set by one of these first. The dialog and its all-apps button log
 * analytics events when the activity's shared analytics instance exists.
 */
package app.quest;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.fenvidex.crossword.big.core.PuzzleListActivity;
import com.fenvidex.crossword.big.core.data.Promo;
import com.fenvidex.crossword.big.core.data.PromoData;

import app.crossword.ui.LayoutIds;
import app.crossword.ui.Links;
import app.crossword.ui.PromoAdapter;
import app.crossword.ui.RequestSender;
import app.crossword.ui.ResourceIds;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

public class PromoManager
{
	private static final String TAG = "c";
	private static final Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
	public static String imageDirKey = "imageDir";
	public static String promoKey = "promo";
	public static String promoFileName = "promo_dl.png";
	/**
	 * Kept as a field so the all-apps click handler can dismiss the dialog it belongs to.
	 */
	AlertDialog dialog;
	Promo promo = null;
	String pendingUrl = null;
	private final PuzzleListActivity activity;
	private PromoData promoData = null;

	/**
	 * The promo server's base address: the setting "pref_promo_server" when one is set, so that a
	 * run can point it at another server, else the given address.
	 */
	public static String promoServer(Context context, String address)
	{
		return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_promo_server", address);
	}

	public PromoManager(PuzzleListActivity activity)
	{
		this.activity = activity;
	}

	private void cacheResponse(final SharedPreferences prefs, int version, final String response)
	{
		Gson gson = new Gson();

		promoData = gson.fromJson(response, PromoData.class);
		SharedPreferences.Editor editor = prefs.edit();
		// The expiry moves forward on every successful response, even when the version is
		// unchanged; a refetchDelay of 3600000 ms, for example, blocks checkLatest for an hour.
		editor.putLong("expiry", System.currentTimeMillis() + promoData.refetchDelay);
		editor.apply();
		// Only a changed version replaces the cached response and sets "more_new"; the same editor
		// is applied a second time to save these extra entries.
		if (promoData.version != version)
		{
			editor.putInt("version", promoData.version);
			editor.putString("full_response", response);
			editor.putBoolean("more_new", true);
			for (int index = 0; index < promoData.list.size(); index++)
			{
				Promo promo = promoData.list.get(index);
				// Every promoted entry loads its banner, so when several are promoted the last one
				// in the list ends up in this.promo and "banner_url".
				if (promo.promote)
				{
					this.promo = promo;
					String imageUrl = promoServer(activity, "https://www.puzzles.example/updatesList/") + promo.banner;
					activity.loadBanner(imageUrl);
					editor.putString("banner_url", imageUrl);

				}
			}
			editor.apply();
		}
	}

	private static void logError(VolleyError error)
	{
		Log.e(TAG, "XXX checkLatest: Error response 2: " + error.getMessage());
	}

	public void checkLatest(final SharedPreferences prefs)
	{
		// A missing expiry reads as 0, so the first call always fetches.
		long expiry = prefs.getLong("expiry", 0);
		if (System.currentTimeMillis() < expiry)
			return;
		final int version = prefs.getInt("version", 0);
		String name = "";
		final PackageManager packageManager = activity.getApplicationContext().getPackageManager();
		try
		{
			PackageInfo packageInfo = packageManager.getPackageInfo(activity.getApplicationContext().getPackageName(), 0);
			// If the lookup fails, name stays empty and the request goes to "_gm.json" under the
			// server address.
			name = packageInfo.packageName;
		}
		catch (PackageManager.NameNotFoundException ex)
		{
			ex.printStackTrace();
		}
		String url = promoServer(activity, "https://www.puzzles.example/updatesList/") + name + "_gm.json";
		// The response is handled asynchronously; version is captured now, so cacheResponse
		// compares against the value stored before the request.
		StringRequest request = new StringRequest(url, response -> cacheResponse(prefs, version, response), PromoManager::logError);
		new RequestSender().doInBackground(activity.getApplicationContext(), request);
	}

	public PromoData refreshPromo(SharedPreferences prefs)
	{
		promoData = loadPromoData(prefs);
		return promoData;
	}

	public PromoData loadPromoData(SharedPreferences prefs)
	{
		// The cached server response wins; the bundled asset is read only when no fetch has ever
		// stored a new version.
		String json = prefs.getString("full_response", null);
		if (json == null)
		{
			try
			{
				InputStream is = activity.getAssets().open("default_promo.json");
				// The whole asset is read in one call sized by available(); if opening or reading
				// fails, json stays null when it reaches the parse below.
				int size = is.available();
				byte[] buffer = new byte[size];
				is.read(buffer);
				is.close();
				json = new String(buffer, StandardCharsets.UTF_8);
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
			}
		}
		Gson gson = new Gson();
		return gson.fromJson(json, PromoData.class);
	}

	public void showPromo()
	{
		// The view event is skipped when the shared analytics instance was never set; the dialog
		// still shows.
		if (PuzzleListActivity.firebaseAnalytics != null)
		{
			Bundle itemParams = new Bundle();
			itemParams.putString("item_id", "promo");
			itemParams.putString("item_name", "promo");
			itemParams.putString("item_category", "promo");
			itemParams.putString("item_brand", "google");
			itemParams.putString("price", "0.00");
			Bundle showParams = new Bundle();
			showParams.putString("promotion_id", "show_promo");
			showParams.putString("promotion_name", "show_promo");
			showParams.putString("creative_name", "more_games");
			showParams.putString("creative_slot", "more_games");
			showParams.putString("location_id", "more_games");
			showParams.putParcelableArray("items", new Parcelable[]{itemParams});
			PuzzleListActivity.firebaseAnalytics.logEvent("view_promotion", showParams);
		}
		LayoutInflater inflater = LayoutInflater.from(activity);
		final View layout = inflater.inflate(LayoutIds.promoDialog, null);
		final ArrayList<Promo> list = promoData.list;
		PromoAdapter adapter = new PromoAdapter(activity, LayoutIds.promoRow, list);
		final ListView listView = layout.findViewById(ResourceIds.promoList);
		listView.setAdapter(adapter);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setView(layout);
		dialog = builder.create();

		Bundle itemParams = new Bundle();
		itemParams.putString("item_id", "all_apps");
		itemParams.putString("item_name", "all_apps");
		itemParams.putString("item_category", "all_apps");
		itemParams.putString("item_brand", "google");
		itemParams.putString("price", "0.00");
		final Bundle allAppsParams = new Bundle();
		allAppsParams.putString("promotion_id", "all_apps");
		allAppsParams.putString("promotion_name", "all_apps");
		allAppsParams.putString("creative_name", "allAppsButton");
		allAppsParams.putString("creative_slot", "allAppsButton");
		allAppsParams.putString("location_id", "allAppsButton");
		allAppsParams.putParcelableArray("items", new Parcelable[]{itemParams});

		Button button = layout.findViewById(ResourceIds.allAppsButton);
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (PuzzleListActivity.firebaseAnalytics != null)
					PuzzleListActivity.firebaseAnalytics.logEvent("select_promotion", allAppsParams);
				try
				{
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Links.developerPageUri);
					// Launch failures are caught below, and the dialog is dismissed whether or not
					// the view intent starts.
					if (!Links.isPlayStoreAvailable())
						intent.setPackage("com.android.vending");
					v.getContext().startActivity(intent);
				}
				catch (ActivityNotFoundException ex)
				{
					// not available on this device.
				}
				dialog.dismiss();
			}
		});

		dialog.show();
	}
}
