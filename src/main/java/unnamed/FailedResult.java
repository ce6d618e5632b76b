/*
 * A failed load: the source's status code at the time and the error that ended the load.
 */
package unnamed;

public final class FailedResult extends CallResult {
    public final int code;
    public final Throwable error;

    public FailedResult(int code, Throwable error) {
        this.code = code;
        this.error = error;
    }
}
