/*
 * Holds the one shared value that callbacks return when they have no result.
 */
package app.base;

/**
 * The value of a callback that gives back nothing: there is just the one.
 */
public final class Empty {
    public static final Empty INSTANCE = new Empty();

    /**
     * Private so INSTANCE stays the only Empty, and callers can compare results by identity.
     */
    private Empty() {
    }
}
