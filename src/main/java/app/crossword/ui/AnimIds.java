/*
 * Names the animation resources for the slide transitions, the ribbon drop and the button pulse,
 * so UI code need not reach into the generated R class.
 */
package app.crossword.ui;

import com.fenvidex.crossword.big.R;

public final class AnimIds {
    public static final int slideIn = R.anim.slide_in;
    public static final int slideOut = R.anim.slide_out;
    public static final int ribbonAnimation = R.anim.ribbon_drop;
    public static final int buttonAnimation = R.anim.button_pulse;
}
