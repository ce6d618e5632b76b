/*
 * Binds a list of children to a node for a request.
 */
package unnamed;

import java.util.List;

public interface ChildBinder {
    void bindChildren(LayoutNode node, MeasureRequest request, List children);
}
