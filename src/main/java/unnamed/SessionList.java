/*
 * The commands a session offers its controllers (ConnectionInfo entries). EMPTY offers none.
 */
package unnamed;

import java.util.Collection;
import java.util.Collections;

public final class SessionList {
    public static final SessionList EMPTY = new SessionList(Collections.emptySet());

    public final Collection entries;

    public SessionList(Collection entries) {
        this.entries = entries;
    }
}
