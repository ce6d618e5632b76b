/*
 * The commands a session offers its controllers (ConnectionInfo entries). EMPTY offers none.
 */
package unnamed;

import java.util.Collection;
import java.util.Collections;

public final class SessionCommands {
    public static final SessionCommands EMPTY = new SessionCommands(Collections.emptySet());

    public final Collection entries;

    public SessionCommands(Collection entries) {
        this.entries = entries;
    }
}
