/*
 * A picked file is larger than the app accepts.
 */
package unnamed;

import java.io.IOException;

public final class FileSizeException extends IOException {
    public final int kind;

    public FileSizeException(String message, int kind) {
        super(message);
        this.kind = kind;
    }
}
