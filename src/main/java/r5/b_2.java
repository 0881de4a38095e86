package r5;

import kotlin.collections.IntIterator;

import java.util.NoSuchElementException;

public final class b_2 extends IntIterator {

    private final int a;

    private final int b;

    private boolean c;

    private int d;

    public b_2(int first, int last, int step) {
        this.a = step;
        this.b = last;
        boolean notEmpty = true;
        if (step <= 0 ? first < last : first > last) {
            notEmpty = false;
        }
        this.c = notEmpty;
        this.d = notEmpty ? first : last;
    }

    @Override
    public boolean hasNext() {
        return this.c;
    }

    @Override
    public int nextInt() {
        int i = this.d;
        if (i != this.b) {
            this.d = this.a + i;
        } else if (this.c) {
            this.c = false;
        } else {
            throw new NoSuchElementException();
        }
        return i;
    }
}
