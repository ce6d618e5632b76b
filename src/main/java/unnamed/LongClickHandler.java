/*
 * The long-click handler of a node, handed to its semantics.
 */
package unnamed;

public interface LongClickHandler {
}
