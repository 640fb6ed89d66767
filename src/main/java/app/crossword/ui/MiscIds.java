/*
 * Constant holding the menu resource id for crossword options.
 */
package app.crossword.ui;

import com.fenvidex.crossword.big.R;

public final class MiscIds {
    public static final int crosswordOptions = R.menu.crossword_options;
}
