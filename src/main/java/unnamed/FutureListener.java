/*
 * One listener of a future, as UpdaterBase's listener-list compare-and-set names it.
 */
package unnamed;

public final class FutureListener {
}
