/*
 * The result of a session command: its result code (0 for success, negative for an error, -100
 * when the session was already closed).
 */
package unnamed;

public final class ErrorStatus {
    public final int resultCode;

    public ErrorStatus(int resultCode) {
        this.resultCode = resultCode;
    }
}
