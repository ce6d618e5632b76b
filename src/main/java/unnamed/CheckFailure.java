/*
 * A failed check on state: raise throws IllegalStateException with the message.
 */
package unnamed;

public final class CheckFailure {
    private CheckFailure() {
    }

    public static void raise(String message) {
        throw new IllegalStateException(message);
    }
}
