/*
 * Signals that the balance is below an action's price in spend.
 */
package app.puzzle;

public class InsufficientCoinsException extends Exception {
}
