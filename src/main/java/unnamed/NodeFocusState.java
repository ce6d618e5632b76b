/*
 * The focus state of a node, handed to its semantics.
 */
package unnamed;

public interface NodeFocusState {
}
