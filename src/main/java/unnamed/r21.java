/*
 * Throws a failure while creating an instance as an unchecked exception with its message and
 * cause.
 */
package unnamed;

public final class r21 {
    public static void m(String message, Throwable cause) {
        throw new RuntimeException(message, cause);
    }
}
