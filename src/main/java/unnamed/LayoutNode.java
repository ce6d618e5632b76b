/*
 * A node being laid out: it places its children at a size, starts a measure pass and scrolls. Its host takes the measured size.
 */
package unnamed;

import java.util.List;

public abstract class LayoutNode {
    public Host host;

    public abstract void layoutChildren(List children, int width, int height);

    public abstract void beginMeasure();

    public abstract void scrollBy(float amount);

    /** The view a node measures for. */
    public interface Host {
        void setMeasuredDimension(int width, int height);
    }
}
