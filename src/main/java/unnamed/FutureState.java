/*
 * The future whose listener list, waiter list and value UpdaterBase's compare-and-set operations
 * take as their target.
 */
package unnamed;

public class FutureState {
}
