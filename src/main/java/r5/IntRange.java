/*
 * Closed integer range with step 1, built on Kotlin's IntProgression. It is empty whenever first
 * is greater than last, and all empty ranges equal each other and share hash code -1.
 */
package r5;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.ranges.IntProgression;

public final class IntRange extends IntProgression {

    public static final Companion Companion = new Companion(null);

    /**
     * 1..0 is empty because first is greater than last.
     */
    private static final IntRange EMPTY = new IntRange(1, 0);

    public IntRange(int first, int last) {
        super(first, last, 1);
    }

    public static final IntRange empty() {
        return EMPTY;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof IntRange) {
            // Two empty ranges are equal whatever their bounds, so 5..3 equals 1..0. Otherwise
            // both first and last must match.
            if (!isEmpty() || !((IntRange) other).isEmpty()) {
                IntProgression intProgression = (IntProgression) other;
                if (getFirst() != intProgression.getFirst() || getLast() != intProgression.getLast()) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        if (isEmpty()) {
            return -1;
        }
        // For example, 2..4 hashes to 2*31+4 = 66.
        return (getFirst() * 31) + getLast();
    }

    public boolean contains(int value) {
        // Both ends count, so 3..3 contains 3.
        return getFirst() <= value && value <= getLast();
    }

    public Integer getEndInclusive() {
        return Integer.valueOf(getLast());
    }

    @Override
    public boolean isEmpty() {
        return getFirst() > getLast();
    }

    @Override
    public String toString() {
        return getFirst() + ".." + getLast();
    }

    public Integer getStart() {
        return Integer.valueOf(getFirst());
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final IntRange getEmpty() {
            return IntRange.empty();
        }
    }
}
