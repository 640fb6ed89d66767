/*
 * Names the drawable resources used by the grid, hint buttons, medals, ribbons, toasts and
 * notifications. Each value is a resource id, loaded through a Context when drawn. Several come in
 * matched pairs, such as gold and silver, hide and show, or error and success, that callers pick
 * between by state.
 */
package app.crossword.ui;

import com.fenvidex.crossword.big.R;

public final class DrawableIds {
    public static final int cell = R.drawable.cell;
    public static final int defaultIcon = R.drawable.ic_theme_default;
    public static final int drawableDefault = R.drawable.ic_info;
    public static final int drawableRemoveUnused = R.drawable.ic_remove_unused;
    public static final int drawableShowAnswer = R.drawable.ic_show_answer;
    /**
     * The keyboard hide and show icons pair up; callers pick one by the keyboard's current state.
     */
    public static final int drawableSpaceHide = R.drawable.ic_keyboard_hide;
    public static final int drawableSpaceShow = R.drawable.ic_keyboard_show;
    public static final int drawableStartEnd = R.drawable.ic_start_end;
    /**
     * Gold and silver medals and ribbons come in matching pairs.
     */
    public static final int goldMedal = R.drawable.medal_gold;
    public static final int goldRibbon = R.drawable.ribbon_gold;
    public static final int listDivider = R.drawable.list_divider;
    public static final int notificationIcon = R.drawable.ic_notification;
    public static final int particle = R.drawable.particle;
    public static final int questBackground = R.drawable.quest_background;
    public static final int quest_icon = R.drawable.quest_icon;
    public static final int silverMedal = R.drawable.medal_silver;
    public static final int silverRibbon = R.drawable.ribbon_silver;
    public static final int toastIcon = R.drawable.toast_icon;
    /**
     * Error and success toast backgrounds pair with the toast_error_text and toast_success_text
     * colours.
     */
    public static final int toast_error_background = R.drawable.toast_error_background;
    public static final int toast_success_background = R.drawable.toast_success_background;
}
