/*
 * A SourceException subtype with no added behavior, built from a message and an optional cause.
 */
package unnamed;

public final class StreamException extends SourceException {

    public StreamException(String message) {
        super(message);
    }

    public StreamException(String message, Throwable cause) {
        super(message, cause);
    }
}
