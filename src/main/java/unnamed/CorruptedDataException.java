/*
 * Stored data that cannot be read back, with the reason as message and the parse error as cause.
 */
package unnamed;

import java.io.IOException;

public final class CorruptedDataException extends IOException {
    public CorruptedDataException(String message, Throwable cause) {
        super(message, cause);
    }
}
