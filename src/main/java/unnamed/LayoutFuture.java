/*
 * A future layout result.
 */
package unnamed;

public interface LayoutFuture<V> extends ResultFuture<V> {
}
