/*
 * Scrolls the target's layout node by a fixed amount when applied, after the host has run prepare;
 * the measure request is ignored.
 */
package unnamed;

public final class ScrollAnimationAction implements LayoutAction {
    public final TaskOwner target;
    public final float scrollAmount;

    public ScrollAnimationAction(TaskOwner target, float scrollAmount) {
        this.target = target;
        this.scrollAmount = scrollAmount;
    }

    @Override // unnamed.LayoutAction
    public final void apply(MeasureRequest measureRequest) {
        LayoutHost layoutHost = this.target.controller;
        layoutHost.prepare();
        layoutHost.node.scrollBy(this.scrollAmount);
    }
}
