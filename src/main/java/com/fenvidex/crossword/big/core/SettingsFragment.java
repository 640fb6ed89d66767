/*
 * Shows the preference screen from XmlIds.preferences on a black background and reacts to changes
 * of three keys while resumed. The change listener is registered in onResume and removed in
 * onPause, and onResume also reapplies the status-bar preference to the host window. A change to
 * the jump-filled-cells switch is copied into BaseActivity.jumpFilledCells, and a status-bar
 * change toggles fullscreen. A theme change reapplies ThemeHelper and recolours the action bar,
 * list and status bar.
 */
package com.fenvidex.crossword.big.core;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;
import androidx.preference.TwoStatePreference;

import app.crossword.ui.XmlIds;

public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    public SettingsFragment() {
        // Required empty public constructor
    }

    private SharedPreferences prefs;
    String manufacturer = Build.MANUFACTURER;

    static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            // make background black
            view.setBackgroundColor(Color.parseColor("#FF000000"));

        }
        return view;
    }

    /**
     * prefs is assigned in onResume, so this relies on onResume having run first. Unregistering here pairs
     * with the registration in onResume.
     */
    @Override
    public void onPause() {
        // Stop listening for preference changes
        this.prefs.unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        // Set up a listener whenever a key changes
        super.onResume();
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
        prefs.registerOnSharedPreferenceChangeListener(this);

        if( prefs.getBoolean("pref_showstatusbar", false)) {
            // Window.setFlags changes only the bits in the mask, here FLAG_FULLSCREEN. Passing
            // FLAG_FORCE_NOT_FULLSCREEN as the value therefore clears fullscreen so the status bar
            // shows, while passing FLAG_FULLSCREEN sets it.
            this.getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        else
        {
            this.getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(XmlIds.preferences, rootKey);
    }

    @Override
    public void onSharedPreferenceChanged(
            SharedPreferences prefs, String key) {
        FragmentActivity activity = this.getActivity();
        if (activity == null) {   // or some more serious handling
            return;
        }

        // The casts below need each handled key to exist on this screen with the matching type: a
        // SwitchPreference for both switches and a ListPreference for the theme.
        Preference pref = getPreferenceScreen().findPreference(key);

        // The switch state is written back under its own key and mirrored into the static
        // BaseActivity.jumpFilledCells.
        if (key.equals("pref_jumpfilledcells")) {
            SharedPreferences.Editor editor = prefs.edit();
            TwoStatePreference jumpPreference = (SwitchPreference) pref;
            editor.putBoolean("pref_jumpfilledcells", jumpPreference.isChecked());
            editor.apply();
            BaseActivity.jumpFilledCells = jumpPreference.isChecked();
        }
        if (key.equals("pref_showstatusbar")) {
            TwoStatePreference fullScreenPreference = (SwitchPreference) pref;
            if (fullScreenPreference.isChecked()) {
                activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }

        if (key.equals("pref_theme")) {
            // pref_theme_prev holds the last theme acted on, so the recolouring runs only when the
            // new value differs; with nothing stored yet, it is compared against an empty string.
            String currentTheme = prefs.getString("pref_theme_prev", "");
            ListPreference themePreference = (ListPreference) pref;
            if (!themePreference.getValue().equals(currentTheme)) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("pref_theme_prev",themePreference.getValue());
                editor.apply();
                // Settings opens from the puzzle list too, so only a CrosswordActivity host is asked
                // whether it is solved.
                ThemeHelper helper = ThemeHelper.applyTheme(activity);
                Resources resources = this.getResources();
                boolean solved = activity instanceof CrosswordActivity && ((CrosswordActivity) activity).isHintMode();
                // The host activity must be an AppCompatActivity for this cast.
                ActionBar actionBar = ((AppCompatActivity) this.getActivity()).getSupportActionBar();

                if (actionBar != null) {
                    actionBar.show();
                    if (solved) {
                        actionBar.setBackgroundDrawable(new ColorDrawable(resources.getColor(helper.backgroundRes)));
                    } else {
                        actionBar.setBackgroundDrawable(new ColorDrawable(resources.getColor(helper.backgroundRes)));
                    }
                }
                Window window = activity.getWindow();
                if (solved) {
                    // The list and status bar take the helper's backgroundRes, which ThemeHelper
                    // sets to the same colour for every theme.
                    this.getListView().setBackgroundColor(activity.getResources().getColor(helper.backgroundRes));
                    window.setStatusBarColor(resources.getColor(helper.backgroundRes));
                } else {
                    this.getListView().setBackgroundColor(activity.getResources().getColor(helper.backgroundRes));
                    window.setStatusBarColor(resources.getColor(helper.backgroundRes));
                }
            }
        }
    }
}
