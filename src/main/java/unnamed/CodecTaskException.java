/*
 * Failure of work run under a codec adapter's lock.
 */
package unnamed;

public final class CodecTaskException extends Exception {
    public CodecTaskException(String message, Throwable cause) {
        super(message, cause);
    }
}
