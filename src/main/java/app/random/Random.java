/*
 * Abstract integer source whose shared instance is taken from the current platform when the class
 * initializes; the nested DefaultRandom forwards both nextInt calls to that instance, so DEFAULT
 * always follows the platform's choice.
 */
package app.random;

import java.io.Serializable;

import markers.ConstructorMarker;
import platform.Platforms;

public abstract class Random {
    public static final DefaultRandom DEFAULT = new DefaultRandom(null);
    private static final Random instance = Platforms.current.defaultRandom();

    public static final Random getInstance() {
        return instance;
    }

    public abstract int nextInt();

    public abstract int nextInt(int n);

    public static final class DefaultRandom extends Random implements Serializable {
        public DefaultRandom(final ConstructorMarker marker) {
            this();
        }

        @Override
        public int nextInt() {
            return Random.getInstance().nextInt();
        }

        @Override
        public int nextInt(final int n) {
            return Random.getInstance().nextInt(n);
        }

        /**
         * Does nothing; the public marker constructor delegates here, and DEFAULT passes null as
         * the marker.
         */
        private DefaultRandom() {
        }
    }
}
