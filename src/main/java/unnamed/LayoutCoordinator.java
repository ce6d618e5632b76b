/*
 * Coordinates a layout: the host that measures it and the renderer that draws a measured result
 * into a target (TaskRunnable2 kinds 9 and 10).
 */
package unnamed;

public final class LayoutCoordinator {
    public final LayoutHost host;
    public final Renderer renderer;

    public LayoutCoordinator(LayoutHost host, Renderer renderer) {
        this.host = host;
        this.renderer = renderer;
    }

    /** Draws a result of the given style and size for a request. */
    public interface Renderer {
        void render(RenderTarget target, MeasureRequest request, LayoutStyle style, LayoutSize size);
    }
}
