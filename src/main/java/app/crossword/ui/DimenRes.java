/*
 * Names the quest icon's left, top, right and bottom dimension resources. Each is a resource id to
 * resolve through Resources, not a size in pixels.
 */
package app.crossword.ui;

import com.fenvidex.crossword.big.R;

public final class DimenRes {
    public static final int dimenLeft = R.dimen.quest_icon_left;
    public static final int dimenTop = R.dimen.quest_icon_top;
    public static final int dimenRight = R.dimen.quest_icon_right;
    public static final int dimenBottom = R.dimen.quest_icon_bottom;
}
