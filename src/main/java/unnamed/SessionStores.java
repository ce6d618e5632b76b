/*
 * Keeps the sessions that are open: register adds a session for a request, detach removes it again
 * (TaskRunnable3 types 18 and 20).
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class SessionStores {
    public final List<ActiveSession> sessions = new ArrayList<>();

    public static ActiveSession register(SessionStores store, SessionRequest request) {
        ActiveSession session = new ActiveSession(request);
        synchronized (store.sessions) {
            store.sessions.add(session);
        }
        return session;
    }

    public void detach(ActiveSession session) {
        synchronized (sessions) {
            sessions.remove(session);
        }
    }
}
