/*
 * Integer resource ids for dialog strings and the keyboard XML, as constants.
 */
package app.crossword.ui;

import com.fenvidex.crossword.big.R;

public final class DialogTextIds {
    public static final int stringIdA = 2132082694;
    public static final int stringIdB = 2132082695;
    public static final int stringIdC = 2132082696;
    public static final int keyboardLayout = R.xml.keyboard;
}
