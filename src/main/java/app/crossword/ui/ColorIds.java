/*
 * Gives the colour resources short names for UI code. Each constant is a resource id, not an ARGB
 * value, so it must be resolved through a Context or Resources before drawing. The theme constants
 * come in pairs, a body colour and a title colour, for the default theme and themes one to four.
 * The grid, quest, toast and highlight colours sit alongside them.
 */
package app.crossword.ui;

import com.fenvidex.crossword.big.R;

public final class ColorIds {
    public static final int block = R.color.block;
    public static final int board = R.color.board;
    public static final int board_quest = R.color.board_quest;
    public static final int clue_number = R.color.clue_number;
    /**
     * Points at the same resource as toastText, so editing toast_text changes both.
     */
    public static final int colorToastText = R.color.toast_text;
    public static final int current_word = R.color.current_word;
    public static final int cursor = R.color.cursor;
    public static final int darkgreyblue = R.color.darkgreyblue;
    /**
     * The default theme's body colour; its title colour is defaultTitleColor below.
     */
    public static final int defaultColor = R.color.default_color;
    public static final int defaultTitleColor = R.color.default_title;
    public static final int disabledTint = R.color.disabled_tint;
    public static final int error = R.color.error;
    public static final int gridHighlight = R.color.grid_highlight;
    public static final int gridSolved = R.color.grid_solved;
    public static final int grid_line = R.color.grid_line;
    public static final int highlight = R.color.highlight;
    public static final int letter = R.color.letter;
    public static final int lockedBackground = R.color.locked_background;
    public static final int md_blue_900 = R.color.md_blue_900;
    public static final int md_white_1000 = R.color.md_white_1000;
    public static final int questColor = R.color.quest_color;
    public static final int quest_clue = R.color.quest_clue;
    public static final int quest_highlight = R.color.quest_highlight;
    public static final int returnButtonBackground = R.color.return_button_background;
    public static final int rewardHighlight = R.color.reward_highlight;
    public static final int selected = R.color.selected;
    public static final int themeBackground = R.color.theme_background;
    public static final int themeFourColor = R.color.theme_four_color;
    public static final int themeFourTitleColor = R.color.theme_four_title;
    /**
     * Themes one to four each pair a ...Color with a ...TitleColor. Keep both in step when adding
     * a theme.
     */
    public static final int themeOneColor = R.color.theme_one_color;
    public static final int themeOneTitleColor = R.color.theme_one_title;
    public static final int themeThreeColor = R.color.theme_three_color;
    public static final int themeThreeTitleColor = R.color.theme_three_title;
    public static final int themeTwoColor = R.color.theme_two_color;
    public static final int themeTwoTitleColor = R.color.theme_two_title;
    /**
     * Same resource as colorToastText.
     */
    public static final int toastText = R.color.toast_text;
    public static final int toast_error_text = R.color.toast_error_text;
    public static final int toast_success_text = R.color.toast_success_text;
    public static final int white = R.color.white;
    public static final int wrong_letter = R.color.wrong_letter;
}
