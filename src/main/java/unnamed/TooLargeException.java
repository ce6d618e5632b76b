/*
 * Thrown when an uploaded custom ringtone is larger than the 5 MiB limit.
 */
package unnamed;

public final class TooLargeException extends Exception {
    public TooLargeException() {
        super("too large");
    }
}
