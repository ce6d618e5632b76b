/*
 * Where a LayoutCoordinator's renderer draws a measured layout.
 */
package unnamed;

public interface RenderTarget {
}
