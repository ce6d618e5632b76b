/*
 * Sends a stored log event to its backend: attempt is the try number, force skips the backoff.
 */
package unnamed;

public interface Dispatcher {
    void dispatch(LogEvent event, int attempt, boolean force);
}
