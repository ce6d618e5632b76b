/*
 * Walks a LinkedNodeMap's chain from start to end (kind 0 goes along next, any other kind along
 * prev). As a NodeListener it steps past a node that is being removed, so iteration goes on safely
 * while the map changes.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class NodeIterator implements Iterator, NodeListener {
    public ListNode nextNode;
    public ListNode expectedEnd;
    public final int kind;

    public NodeIterator(ListNode start, ListNode expectedEnd, int kind) {
        this.nextNode = start;
        this.expectedEnd = expectedEnd;
        this.kind = kind;
    }

    private ListNode forward(ListNode node) {
        return this.kind == 0 ? node.next : node.prev;
    }

    private ListNode backward(ListNode node) {
        return this.kind == 0 ? node.prev : node.next;
    }

    private ListNode following() {
        if (this.nextNode == this.expectedEnd || this.expectedEnd == null) {
            return null;
        }
        return forward(this.nextNode);
    }

    @Override
    public void onRemove(ListNode node) {
        if (this.expectedEnd == null && this.nextNode == null) {
            return;
        }
        if (this.expectedEnd == node) {
            this.expectedEnd = backward(this.expectedEnd);
        }
        if (this.nextNode == node) {
            this.nextNode = following();
        }
    }

    @Override
    public boolean hasNext() {
        return this.nextNode != null;
    }

    @Override
    public Object next() {
        ListNode result = this.nextNode;
        if (result == null) {
            throw new NoSuchElementException();
        }
        this.nextNode = following();
        return result;
    }
}
