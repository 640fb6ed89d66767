/*
 * Lets a closed int range appear in a for-each loop; each iteration hands out a new IntStepper.
 */
package app.ranges;

import app.iterators.IntStepper;

/**
 * The ints from first to last, both included; empty when last is below first.
 */
public final class IntSpan implements Iterable<Integer> {
    private final int first;
    private final int last;

    public IntSpan(int first, int last) {
        this.first = first;
        this.last = last;
    }

    @Override
    public IntStepper iterator() {
        // A new stepper on each call lets the same span be walked again and again. Loops that call
        // nextInt avoid boxing.
        return new IntStepper(first, last);
    }
}
