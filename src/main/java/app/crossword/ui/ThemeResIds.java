/*
 * Groups four fixed integer resource identifiers as public compile-time constants.
 */
package app.crossword.ui;

public final class ThemeResIds {

    public static final int promoRowHeight = 2130771980;
    public static final int promoTitleStyle = 2130771997;
    public static final int promoButtonStyle = 2130771998;
    public static final int promoBackground = 2130772014;
}
