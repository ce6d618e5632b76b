/*
 * Lays out children for a host it holds weakly: resolveSize turns a spec into a size, entries keeps pending requests, and view, when set, takes a fixed size.
 */
package unnamed;

import java.lang.ref.WeakReference;
import java.util.LinkedHashSet;
import java.util.Set;

public abstract class ChildrenLayout {
    public final WeakReference hostRef;
    public final Set entries = new LinkedHashSet();
    public FixedSizeView view;

    public ChildrenLayout(LayoutHost host) {
        this.hostRef = new WeakReference(host);
    }

    public abstract int resolveSize(MeasureRequest request, LayoutNode node, int spec);
}
