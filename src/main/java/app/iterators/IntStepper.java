/*
 * Iterates a closed int range with a primitive nextInt. It also serves as the Iterator<Integer>
 * that backs IntSpan.
 */
package app.iterators;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Steps by one from first to last, both included, giving plain ints through nextInt.
 */
public final class IntStepper implements Iterator<Integer> {
    private final int last;
    private int next;
    private boolean hasNext;

    public IntStepper(int first, int last) {
        this.last = last;
        this.next = first;
        // With first above last, the stepper is empty from the start.
        this.hasNext = first <= last;
    }

    @Override
    public boolean hasNext() {
        return hasNext;
    }

    public int nextInt() {
        if (!hasNext) {
            throw new NoSuchElementException();
        }
        int value = next;
        // Stopping when the value equals last, instead of stepping past it, avoids overflow when
        // last is Integer.MAX_VALUE. For example, (3, 5) yields 3, 4, 5 and then stops.
        if (value == last) {
            hasNext = false;
        } else {
            next++;
        }
        return value;
    }

    @Override
    public Integer next() {
        // Boxes the value; call nextInt directly to avoid allocation.
        return nextInt();
    }
}
