/*
 * Supplies platform defaults through the shared instance IMPLEMENTATIONS. Each defaultRandom call
 * builds a new Option with its own Random, whose getValue may return any int, negatives included.
 */
package platform;

import java.util.Random;

import app.core.Option;

public class Platform {

    public static final Platform IMPLEMENTATIONS = new Platform();

    /**
     * The platform's default Option: a random-number source.
     */
    public Option defaultRandom() {
        return new Option() {
            private final Random random = new Random();

            @Override
            public int getValue() {
                return random.nextInt();
            }
        };
    }
}
