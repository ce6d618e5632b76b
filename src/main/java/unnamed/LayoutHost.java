/*
 * Hosts a layout node: prepare readies it, measure and resolve produce results, and a disposed host does nothing more.
 */
package unnamed;

public abstract class LayoutHost {
    public LayoutNode node;

    public abstract void prepare();

    public abstract boolean isDisposed();

    public abstract ResultFuture measure(MeasureRequest request);

    public abstract Object resolve(MeasureRequest request, TaggedHandler handler);
}
