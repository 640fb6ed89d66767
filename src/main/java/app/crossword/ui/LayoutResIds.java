/*
 * Holds one fixed integer layout resource identifier as a compile-time constant.
 */
package app.crossword.ui;

public final class LayoutResIds {

    public static final int rowLayout = 2130903042;
}
