/*
 * Keeps key/value nodes in a doubly linked chain from head to tail, with a running size, and finds
 * keys by a linear scan. Each iterator that is handed out is registered in a weak map, so
 * removeKey can send it onRemove before unlinking a node, while iterators nobody holds can still
 * be collected. equals, hashCode and toString all walk the chain through iterator(), so each of
 * them also registers an iterator.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Doubly linked list of nodes. Live iterators are held in a weak map so that
 * they can be told about removals without being retained.
 */
public class LinkedNodeMap
    implements Iterable {
    
    /**
     * Keys are the live iterators, and every value is Boolean.FALSE; only the key set is read.
     * Weak keys let an entry vanish once its iterator is unreachable.
     */
    public final WeakHashMap iterators = new WeakHashMap<>();
    
    public ListNode head;
    public ListNode tail;
    public int size = 0;

    /**
     * Returns the first node from head whose key equals the argument, or null if none matches; the
     * cost grows with the length of the list.
     */
    public ListNode findNode(Object key) {
        ListNode node = head;
        while (node != null) {
            if (node.key.equals(key)) {
                return node;
            }
            node = node.next;
        }
        return null;
    }

    public Object removeKey(Object key) {
        ListNode node = findNode(key);
        if (node == null) {
            return null;
        }
    
        size--;
        //notify iterators
        if (!iterators.isEmpty()) {
            Set<NodeListener> iteratorSet = (Set<NodeListener>) iterators.keySet();
            for (NodeListener iterator : iteratorSet) {
              iterator.onRemove(node);
            }
        }
        
        // unlink the node from its neighbours
        ListNode prev = node.prev;
        ListNode next = node.next;
        
        // Removing the head or tail moves that end pointer; removing the only node leaves both
        // head and tail null.
        if (prev != null)  prev.next = next;
        else {
            head = next;
        }
        
        if (node.next != null)   node.next.prev = prev;
        else {
            tail = prev;
        }
        
        // now let's remove references from the node
        node.next = null;
        node.prev = null;
        
        return node.value; // return removed value
    }

    @Override public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        
        if (!(other instanceof LinkedNodeMap)) {
            return false;
        }
        
        LinkedNodeMap map = (LinkedNodeMap) other;
        // Comparing sizes first avoids walking two chains of different lengths.
        if (size != map.size) {
            return false;
        }
        
        Iterator iterator1 = iterator();
        Iterator iterator2 = map.iterator();
        while (iterator1.hasNext() && iterator2.hasNext()) {
            // Entries are compared position by position, so the same entries in a different order
            // make the maps unequal.
            Object next1 = (Map.Entry) iterator1.next();
            Object next2 = iterator2.next();
            
            if ((next1 == null && next2 != null) || (next1 != null && !next1.equals(next2))) {
                return false;
            }
        }
        
        return !iterator1.hasNext() && !iterator2.hasNext();
    }

    @Override public final int hashCode() {
        int hash = 0;
        Iterator i = iterator();
        while (i.hasNext()) {
            Object next = (Map.Entry) i.next();
            // Summing the entry hashes gives equal maps equal hashes, because equal maps hold
            // equal entries.
            hash += next.hashCode();
        }
        return hash;
    }

    @Override public final Iterator iterator() {
        NodeIterator iterator = new NodeIterator(head, tail, 0);
        iterators.put(iterator, Boolean.FALSE);
        return iterator;
    }

    
    @Override public final String toString() {
        StringBuilder builder = new StringBuilder().append("[");
        Iterator i = iterator();
        while (i.hasNext()) {
            builder.append(((Map.Entry) i.next()).toString());
            if (i.hasNext()) {
              builder.append(", ");
            }
        }
        builder.append("]");
        return builder.toString();
    }

}
