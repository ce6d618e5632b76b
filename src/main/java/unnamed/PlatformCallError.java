/*
 * An error envelope received as the reply to a method call: its code, message and details.
 */
package unnamed;

public final class PlatformCallError extends RuntimeException {

    public final String code;
    public final Object details;

    public PlatformCallError(String code, String message, Object details) {
        super(message);
        this.code = code;
        this.details = details;
    }
}
