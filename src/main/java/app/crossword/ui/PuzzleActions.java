package app.crossword.ui;

import com.fenvidex.crossword.big.core.ThemeHelper;

/**
 * Operations a host supplies for clues, grid redraws, the timer and the keyboard.
 */
public interface PuzzleActions {

    void showClue(int index, String text, boolean across);

    ThemeHelper getThemeHelper();

    void refreshGrid();

    void startTimer();

    void stopTimer();

    void resetTimer();

    boolean isTimerRunning();

    long getElapsedTime();

    long getStartTime();

    void updateKeyboard();

    void showKeyboard();

    void hideKeyboard();
}
