/*
 * Shows an HTML help page from the app's assets in a WebView and adds a button that opens the
 * developer page link. The page name comes from the fragment arguments: onCreate reads it and
 * onCreateView then uses it, so the default page is shown whenever no arguments were set. Loading
 * happens only if help.html can be opened from the assets, even when another page was asked for. A
 * tap on the button builds a view intent; if no app can handle it, nothing happens.
 */
package app.crossword.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.fenvidex.crossword.big.core.BaseActivity;

import java.io.IOException;

public class HelpFragment extends Fragment implements View.OnClickListener {
	/**
	 * Null selects help.html; it only takes a value in onCreate, which runs before onCreateView
	 * reads it.
	 */
	private String pageName = null;
	public HelpFragment() {
	}
	
	public static HelpFragment newInstance() {
		return new HelpFragment();
	}

	/**
	 * pageName is a file name under the app's assets folder, loaded instead of help.html. It is kept
	 * in the arguments, so a fragment recreated after a rotation shows the same page.
	 */
	public static HelpFragment newInstanceForPage(String pageName) {
		HelpFragment f = new HelpFragment();
		Bundle args = new Bundle();
		args.putString("pageName", pageName);
		f.setArguments(args);
		return f;
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fragments made with newInstance have no arguments, so pageName stays null for them.
		if (getArguments() != null) {
			pageName = getArguments().getString("pageName");
		}
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(true);

		View v = inflater.inflate(LayoutIds.helpLayout, container, false);
		
		WebView wView = v.findViewById(ResourceIds.helpWebView);
        // The cast needs the host activity to be a BaseActivity; any other host throws
        // ClassCastException here.
        wView.setWebViewClient(new HelpWebViewClient((BaseActivity)getActivity()));
        
    	AssetManager assetManager = getResources().getAssets();

		try {
			// the page is only loaded when the bundled help asset exists
			assetManager.open("help.html").close();
			
			// The asset probe above always opens help.html, so a missing custom page does not stop
			// this call, while a missing help.html stops both branches.
			if (pageName == null) {
				wView.loadUrl("file:///android_asset/help.html");	
			} else {
				wView.loadUrl("file:///android_asset/" + pageName);
			}
			
		} 
		catch(IOException ex) {
			// An IOException from the probe is dropped, leaving the WebView with no page loaded.
			;
		}
		
		Button supportBtn = v.findViewById(ResourceIds.supportButton);
		
		supportBtn.setOnClickListener(this);

		return v;

	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
	}
	


	@Override
	public void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Links.developerPageUri);
		// The intent is limited to the com.android.vending package only when
		// Links.isPlayStoreAvailable() returns false; otherwise the system picks the handler.
		if (!Links.isPlayStoreAvailable()) {
			intent.setPackage("com.android.vending");
		}
		try {
			startActivity(intent);
		}
		catch (ActivityNotFoundException anf) {
			// With no matching activity the tap is silently ignored.
			;
		}
		
			
	}	
	
}
