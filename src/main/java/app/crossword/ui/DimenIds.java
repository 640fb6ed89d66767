/*
 * Names the promo row height resource; resolve it through Resources to get a pixel size.
 */
package app.crossword.ui;

import com.fenvidex.crossword.big.R;

public final class DimenIds {
    public static final int promoRowHeight = R.dimen.promo_row_height;
}
