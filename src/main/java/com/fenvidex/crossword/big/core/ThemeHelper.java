/*
 * Reads the theme name stored under pref_theme and matches it against four theme names from string
 * resources. It calls setTheme on the activity with the matching style, or the default style when
 * nothing matches. The returned ThemeHelper records the chosen style and colour resource ids for
 * callers that recolour views afterwards, such as the settings screen.
 */
package com.fenvidex.crossword.big.core;

import android.app.Activity;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import app.crossword.ui.ColorIds;
import app.crossword.ui.DrawableIds;
import app.crossword.ui.StringIds;
import common.ThemeStyles;

/**
 * Applies the theme chosen in the preferences and holds the resource ids that go with it.
 *
 */
public class ThemeHelper {

    /**
     * backgroundRes is the same for every theme, and iconRes is set only in the default branch, so
     * it stays 0 for the four named themes.
     */
    int themeRes;
    int backgroundRes;
    int titleRes;
    int colorRes;
    int iconRes;

    public static ThemeHelper applyTheme(Activity activity) {
        ThemeHelper helper = new ThemeHelper();
        Resources resources = activity.getResources();

        String defaultThemeName = resources.getString(StringIds.defaultThemeName);
        String themeOneName = activity.getResources().getString(StringIds.themeOneName);
        String themeTwoName = activity.getResources().getString(StringIds.themeTwoName);
        String themeThreeName = activity.getResources().getString(StringIds.themeThreeName);
        String themeFourName = activity.getResources().getString(StringIds.themeFourName);


        // An unset preference falls back to the default theme name; any value that matches none of
        // the four names takes the last branch.
        String chosenThemeName = PreferenceManager.getDefaultSharedPreferences(activity)
                .getString("pref_theme", activity.getResources().getString(StringIds.defaultThemeName));


        helper.backgroundRes = ColorIds.themeBackground;
        if (chosenThemeName.equals(themeOneName)) {

            // The assignment inside the call records the style in themeRes and passes the same id
            // to setTheme.
            activity.setTheme(helper.themeRes = ThemeStyles.themeOneStyle);
            helper.titleRes = ColorIds.themeOneTitleColor;
            helper.colorRes = ColorIds.themeOneColor;
        } else if (chosenThemeName.equals(themeTwoName)) {

            activity.setTheme(helper.themeRes = ThemeStyles.themeTwoStyle);
            helper.titleRes = ColorIds.themeTwoTitleColor;
            helper.colorRes = ColorIds.themeTwoColor;
        } else if (chosenThemeName.equals(themeThreeName)) {

            activity.setTheme(helper.themeRes = ThemeStyles.themeThreeStyle);
            helper.titleRes = ColorIds.themeThreeTitleColor;
            helper.colorRes = ColorIds.themeThreeColor;
        } else if (chosenThemeName.equals(themeFourName)) {

            activity.setTheme(helper.themeRes = ThemeStyles.themeFourStyle);
            helper.titleRes = ColorIds.themeFourTitleColor;
            helper.colorRes = ColorIds.themeFourColor;
        } else {
            activity.setTheme(helper.themeRes = ThemeStyles.defaultStyle);
            helper.titleRes = ColorIds.defaultTitleColor;
            helper.colorRes = ColorIds.defaultColor;
            helper.iconRes = DrawableIds.defaultIcon;
        }
        return helper;
    }
}
