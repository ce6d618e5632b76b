/*
 * The target that a value source's callback reports to.
 */
package unnamed;

public interface CallbackTarget {
}
