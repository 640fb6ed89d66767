package app.crossword.ui;

public final class MiscIds {
    /**
     * Compile-time constant: readers inline the value, so changing it means recompiling them.
     */
    public static final int miscId = 2131623937;
}
