/*
 * Live key view of a multimap: every query reads the backing map from each key to its collection
 * of values, so changes to that map show through here and removals here change the multimap.
 * remove(key) drops the key's whole collection, clears it and lowers the multimap's shared
 * totalSize by its size, keeping that count equal to the number of stored values. clear() goes key
 * by key through KeySetIterator's remove instead of clearing the map directly.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public class MultimapKeySet extends java.util.AbstractSet {
    public final MultimapBase multimap;
    public final Map map;

    public MultimapKeySet(MultimapBase multimap, Map map) {
        super();
        this.multimap = multimap;
        // Calling getClass() throws NullPointerException for a null map, so a bad argument fails
        // at construction rather than on first use.
        map.getClass();
        this.map = map;
    }

    @Override
    public final void clear() {
        java.util.Iterator iterator = this.iterator();
        while (iterator.hasNext()) {
            iterator.next();
            iterator.remove();
        }
    }

    @Override
    public final boolean contains(Object key) {
        return this.map.containsKey(key);
    }

    @Override
    public final boolean containsAll(Collection collection) {
        return this.map.keySet().containsAll(collection);
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        return this.map.keySet().equals(object);
    }

    @Override
    public final int hashCode() {
        return this.map.keySet().hashCode();
    }

    @Override
    public final boolean isEmpty() {
        return this.map.isEmpty();
    }

    @Override
    public final java.util.Iterator iterator() {
        Iterator iterator = this.map.entrySet().iterator();
        return new KeySetIterator(this, iterator);
    }

    @Override
    public final boolean remove(Object key) {
        int length;
        // Example: a key mapped to [a, b, c] loses its entry, the collection is emptied and
        // totalSize drops by 3, returning true; an absent key, or one whose collection was empty,
        // returns false.
        Collection collection = (Collection)this.map.remove(key);
        if (collection != null) {
            length = collection.size();
            collection.clear();
            this.multimap.totalSize -= length;
        } else {
            length = 0;
        }
        return length > 0;
    }

    @Override
    public final int size() {
        return this.map.size();
    }
}
