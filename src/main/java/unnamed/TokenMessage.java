/*
 * A request task sent to the request handler: its load id, whether it may be retried, when it
 * started and the request itself.
 */
package unnamed;

public final class TokenMessage {
    public final long taskId;
    public final boolean allowRetry;
    public final long startTimeMs;
    public final Object request;

    public TokenMessage(long taskId, boolean allowRetry, long startTimeMs, Object request) {
        this.taskId = taskId;
        this.allowRetry = allowRetry;
        this.startTimeMs = startTimeMs;
        this.request = request;
    }
}
