/*
 * Applies one width and height spec pair to a children layout in three roles: binding children,
 * measuring a node, and accepting a finished result to set a fixed size on the layout's view. Both
 * specs go through resolveSize with the same request and node, so width and height are resolved
 * the same way.
 */
package unnamed;

import java.util.List;

public final class LayoutUpdater implements LayoutSpec, ChildBinder, ResultConsumer {
    public final ChildrenLayout layout;
    public final int widthSpec;
    public final int heightSpec;

    public LayoutUpdater(ChildrenLayout layout, int widthSpec, int heightSpec) {
        this.layout = layout;
        this.widthSpec = widthSpec;
        this.heightSpec = heightSpec;
    }

    @Override
    public void bindChildren(LayoutNode layoutNode, MeasureRequest measureRequest, List list) {
        ChildrenLayout childrenLayout = this.layout;
        layoutNode.layoutChildren(list, childrenLayout.resolveSize(measureRequest, layoutNode, this.widthSpec), childrenLayout.resolveSize(measureRequest, layoutNode, this.heightSpec));
    }

    @Override
    public void accept(Object value) {
        LayoutNode layoutNode = (LayoutNode) value;
        ((LayoutHost) this.layout.hostRef.get()).getClass();
        FixedSizeView fixedSizeView = this.layout.view;
        if (fixedSizeView != null) {
            // When the layout has no view, accepting a result changes nothing.
            fixedSizeView.setFixedSize(this.widthSpec, this.heightSpec);
        }
    }

    @Override
    public void measureChildren(LayoutNode layoutNode, MeasureRequest measureRequest) {
        ChildrenLayout childrenLayout = this.layout;
        int resolveSize = childrenLayout.resolveSize(measureRequest, layoutNode, this.widthSpec);
        int resolveSize2 = childrenLayout.resolveSize(measureRequest, layoutNode, this.heightSpec);
        layoutNode.beginMeasure();
        layoutNode.host.setMeasuredDimension(resolveSize, resolveSize2);
    }
}
