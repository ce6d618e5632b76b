/*
 * Throws the errors that several readers share: an unreadable source and an exhausted iterator.
 */
package unnamed;

import java.io.IOException;
import java.util.NoSuchElementException;

public final class ErrorUtils {
    private ErrorUtils() {
    }

    /** Throws IOException with the message followed by the source, e.g. "cannot read content://…". */
    public static void fail(Object source, String message) throws IOException {
        throw new IOException(message + source);
    }

    public static void noSuchElement() {
        throw new NoSuchElementException();
    }
}
