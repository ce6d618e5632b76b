/*
 * A request to play for one caller: the target told of the request's token, and the token itself
 * (TaskRunnable2 kind 6).
 */
package unnamed;

public final class PlaybackRequest {
    public final Target target;
    public final Object token;

    public PlaybackRequest(Target target, Object token) {
        this.target = target;
        this.token = token;
    }

    /** Told of a request's token; force asks for an update even without a change. */
    public interface Target {
        void update(Object token, boolean force);
    }
}
