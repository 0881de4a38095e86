package r5;

import n5.k_2;

class f_2 extends e_2 {
    public static int d(int value, int maximum) {
        return maximum < value ? maximum : value;
    }

    public static long e(long value, long maximum) {
        return maximum < value ? maximum : value;
    }

    public static a_2 step(a_2 progression, int step) {
        k_2.e(progression, "<this>");
        e_2.a(step > 0, step);
        int first = progression.b();
        int last = progression.c();
        if (progression.d() <= 0) {
            step = -step;
        }
        return a_2.d.a(first, last, step);
    }

    public static IntRange until(int from, int to) {
        return to <= Integer.MIN_VALUE ? IntRange.Companion.getEmpty() : new IntRange(from, to - 1);
    }

    public static int b(int value, int minimum) {
        return value < minimum ? minimum : value;
    }

    public static long c(long value, long minimum) {
        return value < minimum ? minimum : value;
    }

    public static int coerceIn(int value, int minimum, int maximum) {
        if (minimum <= maximum) {
            if (value < minimum) {
                return minimum;
            }
            return value > maximum ? maximum : value;
        }
        throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximum + " is less than minimum " + minimum + '.');
    }

    public static a_2 downTo(int from, int to) {
        return a_2.d.a(from, to, -1);
    }
}
