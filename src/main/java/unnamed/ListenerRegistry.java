/*
 * Keeps the listener entries of one source.
 */
package unnamed;

import java.util.concurrent.CopyOnWriteArrayList;

public final class ListenerRegistry {
    public final CopyOnWriteArrayList<ListenerEntry> entries = new CopyOnWriteArrayList<>();
}
