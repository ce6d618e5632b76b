/*
 * The caller a layout is resolved for.
 */
package unnamed;

public interface LayoutContext {
}
