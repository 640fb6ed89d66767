/*
 * Names the five theme style resources, the default and themes one to four, to apply through
 * setTheme.
 */
package common;

import com.fenvidex.crossword.big.R;

public final class ThemeStyles {
    public static final int defaultStyle = R.style.Theme_Default;
    public static final int themeOneStyle = R.style.Theme_One;
    public static final int themeTwoStyle = R.style.Theme_Two;
    public static final int themeThreeStyle = R.style.Theme_Three;
    public static final int themeFourStyle = R.style.Theme_Four;
}
