/*
 * Lists the calls a puzzle host must support: showing a clue, refreshing panels and hint buttons,
 * pausing, updating the coin text, and reporting elapsed and stored play time.
 */
package app.crossword.ui;

import com.fenvidex.crossword.big.core.ThemeHelper;

public interface PuzzleActions {

    void onClueShown(int index, String text, boolean across);

    ThemeHelper getThemeHelper();

    void refreshAnswerPanel();

    void toggleKeyboardPanel();

    void pause();

    void updateCoinsText();

    boolean isHintMode();

    long getElapsedSeconds();

    long getStoredTimePlayed();

    void updateHintButtons();

    void showWelcomeDialog();

    void revealNextTestClue();
}
