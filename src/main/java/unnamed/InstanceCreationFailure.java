/*
 * Throws a failure while creating an instance as an unchecked exception with its message and
 * cause.
 */
package unnamed;

public final class InstanceCreationFailure {
    public static void raise(String message, Throwable cause) {
        throw new RuntimeException(message, cause);
    }
}
