/*
 * Answers one method call, once: with a value, with an error code, message and details, or as not
 * implemented.
 */
package unnamed;

public interface MethodResult {

    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void notImplemented();
}
