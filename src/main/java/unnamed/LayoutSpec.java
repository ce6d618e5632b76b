/*
 * Measures the children of a node for a request.
 */
package unnamed;

public interface LayoutSpec {
    void measureChildren(LayoutNode node, MeasureRequest request);
}
