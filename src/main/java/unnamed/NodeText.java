/*
 * The text of a node, handed to its semantics.
 */
package unnamed;

public interface NodeText {
}
