package game;

import com.fenvidex.crossword.big.R;

/**
 * Names the string array resource of phrases.
 */
public final class ArrayIds {
    public static final int phrases = R.array.phrases;
}
