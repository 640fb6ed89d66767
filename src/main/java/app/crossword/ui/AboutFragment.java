/*
 * Shows the app's version on an about screen and opens a developer page when the screen is tapped.
 * onCreateView inflates the layout, reads the version name from the package manager and puts it
 * into a format string; the whole root view is then its own click listener. onClick builds a view
 * intent from Links and swallows launch failures.
 */
package app.crossword.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * <code>AboutFragment</code> class displays the app's version number and,
 * when clicked, opens the developer's Google Play page.
 *
 */

public class AboutFragment extends Fragment implements View.OnClickListener {

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The fragment opts into the options menu, but onPrepareOptionsMenu below leaves the menu
        // unchanged.
        setHasOptionsMenu(true);
        View view = inflater.inflate(LayoutIds.aboutLayout, container, false);
        // versionText must exist in aboutLayout; otherwise findViewById returns null and setText
        // below throws.
        TextView versionText = view.findViewById(ResourceIds.versionText);

        String device = Build.DEVICE;

        String model = Build.MODEL;

        String maker = Build.MANUFACTURER;

        String app = getActivity().getPackageName();
        String str = app.substring(app.lastIndexOf('.') + 1);

        String version;
        try {
            // With flags 0 only basic package info is fetched; versionName is read from it, and an
            // unknown package yields "..." instead.
            version = getActivity().getApplicationContext().getPackageManager().getPackageInfo(app,
                    0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "...";
        }

        // versionFormat must hold one format specifier, which takes the version, e.g. a name of
        // 2.1 fills it with "2.1".
        versionText.setText(String.format(getResources().getString(StringIds.versionFormat), version));
        // Tapping anywhere on the root view runs onClick.
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // nothing to change
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        intent.setData(Links.developerPageUri);
        // Links.isPlayStoreAvailable returns false, so this branch always runs and ties the intent
        // to that package.
        if (!Links.isPlayStoreAvailable()) {
            intent.setPackage("com.android.vending");
        }
        try {
            // If no activity can take the intent, the exception is caught and nothing happens.
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            // couldn't launch. Just ignore
        }
    }
}
