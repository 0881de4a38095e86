/*
 * Walks an int progression from first by step, stopping after finalElement. Emptiness is decided
 * once in the constructor: a positive step with first > last, or a step of zero or less with first
 * < last, gives an empty iterator.
 */
package r5;

import kotlin.collections.IntIterator;

import java.util.NoSuchElementException;

public final class IntProgressionIterator extends IntIterator {

    private final int step;

    private final int finalElement;

    private boolean hasNext;

    private int next;

    public IntProgressionIterator(int first, int last, int step) {
        this.step = step;
        this.finalElement = last;
        boolean notEmpty = true;
        if (step <= 0 ? first < last : first > last) {
            notEmpty = false;
        }
        this.hasNext = notEmpty;
        this.next = notEmpty ? first : last;
    }

    @Override
    public boolean hasNext() {
        return this.hasNext;
    }

    @Override
    public int nextInt() {
        int i = this.next;
        // The walk ends only when next equals finalElement. For first 1, last 5, step 2 it returns
        // 1, 3 and 5, and a further call throws NoSuchElementException.
        if (i != this.finalElement) {
            this.next = this.step + i;
        } else if (this.hasNext) {
            this.hasNext = false;
        } else {
            throw new NoSuchElementException();
        }
        return i;
    }
}
