package r5;

import n5.g_2;

public final class IntRange extends a_2 {

    public static final Companion Companion = new Companion((g_2) null);

    private static final IntRange EMPTY = new IntRange(1, 0);

    public IntRange(int first, int last) {
        super(first, last, 1);
    }

    public static final IntRange f() {
        return EMPTY;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof IntRange) {
            if (!isEmpty() || !((IntRange) other).isEmpty()) {
                a_2 intProgression = (a_2) other;
                if (b() != intProgression.b() || c() != intProgression.c()) {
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
        return (b() * 31) + c();
    }

    public boolean contains(int value) {
        return b() <= value && value <= c();
    }

    public Integer getEndInclusive() {
        return Integer.valueOf(c());
    }

    @Override
    public boolean isEmpty() {
        return b() > c();
    }

    @Override
    public String toString() {
        return b() + ".." + c();
    }

    public Integer getStart() {
        return Integer.valueOf(b());
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(g_2 marker) {
            this();
        }

        public final IntRange getEmpty() {
            return IntRange.f();
        }
    }
}
