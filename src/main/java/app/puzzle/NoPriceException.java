/*
 * Signals that remote config holds a zero price for an action.
 */
package app.puzzle;

public class NoPriceException extends Exception {
}
