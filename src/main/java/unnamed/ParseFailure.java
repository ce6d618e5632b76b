/*
 * JSON text that does not hold a value of the expected form, with the parser's error as cause.
 */
package unnamed;

public final class ParseFailure extends RuntimeException {
    public ParseFailure(String message, Throwable cause) {
        super(message, cause);
    }
}
