/*
 * Int and long helpers that clamp a value to one bound or to a closed interval, build half-open
 * and descending progressions, and re-step an existing progression while keeping its direction.
 */
package r5;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntProgression;

class RangesKt {
    public static int coerceAtMost(int value, int maximum) {
        return maximum < value ? maximum : value;
    }

    public static long coerceAtMost(long value, long maximum) {
        return maximum < value ? maximum : value;
    }

    public static IntProgression step(IntProgression progression, int step) {
        Intrinsics.checkNotNullParameter(progression, "<this>");
        // A step of zero or less is rejected first. The sign is then taken from the progression's
        // own step, so 10 downTo 1 re-stepped by 3 runs 10, 7, 4, 1.
        kotlin.ranges.RangesKt.checkStepIsPositive(step > 0, step);
        int first = progression.getFirst();
        int last = progression.getLast();
        if (progression.getStep() <= 0) {
            step = -step;
        }
        return IntProgression.Companion.fromClosedRange(first, last, step);
    }

    public static IntRange until(int from, int to) {
        // Computing to - 1 would overflow at Integer.MIN_VALUE, so that bound returns the empty
        // range. Otherwise until(0, 3) is 0..2.
        return to <= Integer.MIN_VALUE ? IntRange.Companion.getEmpty() : new IntRange(from, to - 1);
    }

    public static int coerceAtLeast(int value, int minimum) {
        return value < minimum ? minimum : value;
    }

    public static long coerceAtLeast(long value, long minimum) {
        return value < minimum ? minimum : value;
    }

    public static int coerceIn(int value, int minimum, int maximum) {
        // An inverted interval throws. Otherwise coerceIn(12, 0, 10) returns 10 and coerceIn(-3,
        // 0, 10) returns 0.
        if (minimum <= maximum) {
            if (value < minimum) {
                return minimum;
            }
            return value > maximum ? maximum : value;
        }
        throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximum + " is less than minimum " + minimum + '.');
    }

    public static IntProgression downTo(int from, int to) {
        return IntProgression.Companion.fromClosedRange(from, to, -1);
    }
}
