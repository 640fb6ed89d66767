/*
 * Decides, for each link tapped in the help WebView, whether the view loads it or hands it to
 * another app through an ACTION_VIEW intent started from the activity.
 */
package app.crossword.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvidex.crossword.big.core.BaseActivity;

/**
 * Keeps the bundled help pages in the help web view; any other link opens in the app that handles it.
 */
public class HelpWebViewClient extends WebViewClient {
	private final BaseActivity activity;

	public HelpWebViewClient(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning false lets the WebView load the bundled asset page itself.
		if (url.startsWith("file:///android_asset/")) {
			return false;
		}
		// With no app able to open the link, the tap does nothing.
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
		}
		// True stops the WebView from loading the URL; it was passed to another app, or dropped
		// when no app could take it.
		return true;
	}
}
