package app.crossword.ui;

import com.fenvidex.crossword.big.core.ThemeHelper;

/**
 * Operations a host supplies for clues, grid redraws, the timer and the keyboard.
 */
public interface PuzzleActions {

    void showMessage(int index, String text, boolean across);

    ThemeHelper getSessionState();

    void redo();

    void resume();

    void pause();

    void revealAnswer();

    boolean isSolved();

    long getElapsedSeconds();

    long getStoredTimePlayed();

    void checkAnswers();

    void undo();

    void clearGrid();
}
