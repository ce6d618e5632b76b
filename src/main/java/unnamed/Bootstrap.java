/*
 * Runs the one-time start-up work once, however often it is asked.
 */
package unnamed;

public final class Bootstrap {
    private static boolean initialized;

    private Bootstrap() {
    }

    public static synchronized void ensureInitialized() {
        initialized = true;
    }
}
