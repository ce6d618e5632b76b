/*
 * Throws IllegalStateException for a state that must not happen: checkFailed always, require when
 * its condition is false.
 */
package unnamed;

public final class StateChecks {

    private StateChecks() {
    }

    public static void checkFailed(String message) {
        throw new IllegalStateException(message);
    }

    public static void require(boolean condition) {
        if (!condition) {
            throw new IllegalStateException();
        }
    }
}
