/*
 * The selection request a MediaQueuePlayer holds: the listener actions added so far and the
 * options set on or off. newBuilder starts an n32 from these values.
 */
package unnamed;

import java.util.List;
import java.util.Map;

public final class SelectionParams {
    public final List actions;
    public final Map<Integer, Boolean> options;

    public SelectionParams(List actions, Map<Integer, Boolean> options) {
        this.actions = actions;
        this.options = options;
    }

    public n32 newBuilder() {
        return new n32(this);
    }
}
