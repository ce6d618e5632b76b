/*
 * What a session is registered for: the id it is known by in the session store.
 */
package unnamed;

public final class SessionRequest {
    public final String id;

    public SessionRequest(String id) {
        this.id = id;
    }
}
