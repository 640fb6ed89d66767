/*
 * Lets a caller defer work and collect its result; with Empty as R it yields nothing useful.
 */
package app.functions;

/**
 * A callback taking no arguments and giving back a value of type R.
 */
public interface Action<R> {
    R invoke();
}
