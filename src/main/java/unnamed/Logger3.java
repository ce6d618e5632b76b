/*
 * Failed requirements (Kotlin's require): warn, fail and throwIllegalArgument all throw
 * IllegalArgumentException with the message.
 */
package unnamed;

public final class Logger3 {
    private Logger3() {
    }

    /** A failed requirement (Kotlin's require): throws IllegalArgumentException with the message. */
    public static void warn(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void throwIllegalArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    /** A failed requirement: throws IllegalArgumentException with the message. */
    public static void fail(String message) {
        throw new IllegalArgumentException(message);
    }
}
