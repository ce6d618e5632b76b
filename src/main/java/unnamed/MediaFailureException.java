/*
 * A playback failure with an error code and the exception that caused it.
 */
package unnamed;

public class MediaFailureException extends Exception {
    public final int errorCode;

    public MediaFailureException(int errorCode, Exception cause) {
        super(cause);
        this.errorCode = errorCode;
    }

    public MediaFailureException(String detailMessage, Exception cause, int errorCode) {
        super(detailMessage, cause);
        this.errorCode = errorCode;
    }
}
