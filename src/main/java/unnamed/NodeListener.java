/*
 * Told about a node just before it is unlinked from a LinkedNodeMap's chain.
 */
package unnamed;

public interface NodeListener {
    void onRemove(ListNode node);
}
