/*
 * A request part: for the listener key, the chosen selections.
 */
package unnamed;

import java.util.List;

public final class ListenerAction {
    public final MapKey listener;
    public final List chosen;

    public ListenerAction(MapKey listener, List chosen) {
        this.listener = listener;
        this.chosen = chosen;
    }
}
