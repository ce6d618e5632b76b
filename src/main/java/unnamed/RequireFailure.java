/*
 * A failed requirement on an argument: raise throws IllegalArgumentException with the message.
 */
package unnamed;

public final class RequireFailure {
    private RequireFailure() {
    }

    public static void raise(String message) {
        throw new IllegalArgumentException(message);
    }
}
