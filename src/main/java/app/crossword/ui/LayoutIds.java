/*
 * Names the layout resources inflated by the screens, dialogs, list rows and toasts. Some names
 * share one layout: promoItem and promoRow, puzzleItem and puzzleListItem, and layoutToast and
 * toast each point at the same file. Changing that file changes every screen that uses either
 * name.
 */
package app.crossword.ui;

import com.fenvidex.crossword.big.R;

public final class LayoutIds {
    public static final int aboutLayout = R.layout.fragment_about;
    public static final int activityPuzzleList = R.layout.activity_puzzle_list;
    public static final int helpLayout = R.layout.fragment_help;
    public static final int idListFragmentView = R.layout.fragment_quest_list;
    public static final int layoutCoinParticle = R.layout.coin_particle;
    public static final int layoutCrossword = R.layout.activity_crossword;
    public static final int layoutDailyReward = R.layout.dialog_daily_reward;
    public static final int layoutJumpToClue = R.layout.dialog_jump_to_clue;
    public static final int layoutToast = R.layout.toast;
    public static final int layoutWelcome = R.layout.dialog_welcome;
    public static final int promoDialog = R.layout.promo_dialog;
    public static final int promoItem = R.layout.promo_item;
    /**
     * Same layout as promoItem.
     */
    public static final int promoRow = R.layout.promo_item;
    public static final int puzzleItem = R.layout.puzzle_item;
    /**
     * Same layout as puzzleItem.
     */
    public static final int puzzleListItem = R.layout.puzzle_item;
    public static final int questItem = R.layout.quest_item;
    public static final int restore_dialog = R.layout.dialog_restore;
    public static final int syncDialog = R.layout.dialog_sync;
    /**
     * Same layout as layoutToast.
     */
    public static final int toast = R.layout.toast;
}
