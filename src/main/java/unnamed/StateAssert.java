/*
 * Fails with IllegalStateException when a state check does not hold.
 */
package unnamed;

public final class StateAssert {
    private StateAssert() {
    }

    public static void check(boolean condition) {
        if (!condition) {
            throw new IllegalStateException();
        }
    }
}
