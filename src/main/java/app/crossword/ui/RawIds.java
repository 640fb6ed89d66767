/*
 * Names the raw resources: the puzzle file and three numbered pairs of quest-clue and explanation
 * files. Read them with Resources.openRawResource.
 */
package app.crossword.ui;

import com.fenvidex.crossword.big.R;

public final class RawIds {
    public static final int puzzleFile = R.raw.puzzles;
    public static final int questClues1 = R.raw.quest_clues_1;
    public static final int questClues2 = R.raw.quest_clues_2;
    public static final int questClues3 = R.raw.quest_clues_3;
    public static final int explanations1 = R.raw.explanations_1;
    public static final int explanations2 = R.raw.explanations_2;
    public static final int explanations3 = R.raw.explanations_3;
}
