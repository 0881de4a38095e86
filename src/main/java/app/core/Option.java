/*
 * Abstract integer-valued option whose shared default is created once from
 * Platform.IMPLEMENTATIONS when the class loads; EMPTY forwards getValue() to that default.
 */
package app.core;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import platform.Platform;

public abstract class Option {
    public static final Empty EMPTY = new Option.Empty(null);

    public abstract int getValue();

    private static final Option DEFAULT = Platform.IMPLEMENTATIONS.defaultRandom();

    public static final Option getDefault() {
        return DEFAULT;
    }

    public static final class Empty extends Option implements Serializable {
        private Empty() {
        }

        /**
         * Takes a marker argument that is ignored and only reaches the private constructor.
         */
        public Empty(DefaultConstructorMarker marker) {
            this();
        }

        @Override
        public int getValue() {
            return getDefault().getValue();
        }
    }
}
