/*
 * Builds a SelectionParams from an earlier one: add appends a listener action, setOption sets one
 * option on or off, build gives the new request.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SelectionParamsBuilder {
    private final List actions;
    private final Map<Integer, Boolean> options;

    public SelectionParamsBuilder(SelectionParams from) {
        this.actions = new ArrayList(from.actions);
        this.options = new HashMap<>(from.options);
    }

    public SelectionParamsBuilder add(ListenerAction action) {
        actions.add(action);
        return this;
    }

    public SelectionParamsBuilder setOption(int option, boolean value) {
        options.put(option, value);
        return this;
    }

    public SelectionParams build() {
        return new SelectionParams(actions, options);
    }
}
