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

import common.XmlIds;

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
     * prefs is assigned in c1, so this relies on c1 having run first. Unregistering here pairs
     * with the registration in c1.
     */
    @Override
    public void X0() {
        // Stop listening for preference changes
        this.prefs.unregisterOnSharedPreferenceChangeListener(this);
        super.X0();
    }

    @Override
    public void c1() {
        // Set up a listener whenever a key changes
        super.c1();
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.B());
        prefs.registerOnSharedPreferenceChangeListener(this);

        // The same flag choice is repeated in onSharedPreferenceChanged; both places must change
        // together.
        if( prefs.getBoolean("pref_showstatusbar", false)) {
            this.B().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
        else
        {
            this.B().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(XmlIds.preferences, rootKey);
    }

    @Override
    public void onSharedPreferenceChanged(
            SharedPreferences prefs, String key) {
        FragmentActivity activity = this.B();
        // Changes can arrive while no activity is attached; they are ignored then.
        if (activity == null) {   // or some more serious handling
            return;
        }

        // The casts below assume each key's type: pref_jumpfilledcells and pref_showstatusbar must
        // be switches, pref_theme a ListPreference.
        Preference pref = h2().D0(key);

        if (key.equals("pref_jumpfilledcells")) {
            SharedPreferences.Editor preferences = prefs.edit();
            TwoStatePreference jumpPreference = (SwitchPreference) pref;
            preferences.putBoolean("pref_jumpfilledcells", jumpPreference.B0());
            preferences.apply();
            // Mirrors the switch into the static flag so the game reads it without going through
            // preferences.
            CrosswordGame.jumpFilledCells = jumpPreference.B0();
        }
        if (key.equals("pref_showstatusbar")) {
            TwoStatePreference fullScreenPreference = (SwitchPreference) pref;
            if (fullScreenPreference.B0()) {
                activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            } else {
                activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }

        if (key.equals("pref_theme")) {
            // pref_theme_prev holds the last applied theme, so the UI is only recolored when the
            // choice actually changes. Its empty default makes the first change always apply.
            String currentTheme = prefs.getString("pref_theme_prev", "");
            ListPreference prefCat = (ListPreference) pref;
            if (!prefCat.L0().equals(currentTheme)) {
                SharedPreferences.Editor preferences = prefs.edit();
                preferences.putString("pref_theme_prev",prefCat.L0());
                preferences.apply();
                // The cast requires the host activity to be a CrosswordActivity.
                CrosswordActivity crosswordActivity = (CrosswordActivity) activity;
                ThemeHelper helper = crosswordActivity.getSessionState();
                Resources resources = this.c0();
                boolean solved = crosswordActivity.isSolved();
                ActionBar actionBar = ((AppCompatActivity) this.B()).f0();

                if (actionBar != null) {
                    actionBar.C();
                    if (solved) {
                        actionBar.r(new ColorDrawable(resources.getColor(helper.backgroundRes)));
                    } else {
                        actionBar.r(new ColorDrawable(resources.getColor(helper.backgroundRes)));
                    }
                }
                Window window = activity.getWindow();
                if (solved) {
                    this.g2().setBackgroundColor(activity.getResources().getColor(helper.backgroundRes));
                    window.setStatusBarColor(resources.getColor(helper.backgroundRes));
                } else {
                    this.g2().setBackgroundColor(activity.getResources().getColor(helper.backgroundRes));
                    window.setStatusBarColor(resources.getColor(helper.backgroundRes));
                }
            }
        }
    }
}
