/*
 * Kinds of per-clue mark that ItemStore stores and writes to preferences.
 */
package app.puzzle;

public enum ListKind {
    START_END(0),
    REMOVE_UNUSED(1);

    private int value;

    ListKind(int value) {
        this.value = this.value;
    }
}
