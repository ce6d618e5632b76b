/*
 * Codec initialization variant of MediaFailureException, built from a code and a cause, or from a
 * message, a cause and a code.
 */
package unnamed;

public final class CodecInitException extends MediaFailureException {

    public CodecInitException(int errorCode, Exception cause) {
        super(errorCode, cause);
    }

    public CodecInitException(String detailMessage, Exception cause, int errorCode) {
        super(detailMessage, cause, errorCode);
    }
}
