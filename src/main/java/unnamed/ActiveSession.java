/*
 * The session a controller has open: the request it was registered with in its store.
 */
package unnamed;

public final class ActiveSession {
    public final SessionRequest request;

    public ActiveSession(SessionRequest request) {
        this.request = request;
    }
}
