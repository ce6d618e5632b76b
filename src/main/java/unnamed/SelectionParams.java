/*
 * The selection request a TrackSelectionPlayer holds: the listener actions added so far and the
 * options set on or off. newBuilder starts a SelectionParamsBuilder from these values.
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

    public SelectionParamsBuilder newBuilder() {
        return new SelectionParamsBuilder(this);
    }
}
