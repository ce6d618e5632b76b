/*
 * Codec error variant of MediaFailureException; code and cause go straight to the superclass.
 */
package unnamed;

public final class CodecErrorException extends MediaFailureException {

    public CodecErrorException(int errorCode, Exception exception) {
        super(errorCode, exception);
    }
}
