/*
 * Iterator over the keys of a MultimapKeySet, walking the backing map's entries. remove drops the
 * current key with its whole collection, clears that collection and lowers the multimap's
 * totalSize by its size.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public final class KeySetIterator implements Iterator {
    public final MultimapKeySet keySet;
    public final Iterator entries;
    public Map.Entry current;

    public KeySetIterator(MultimapKeySet keySet, Iterator entries) {
        this.keySet = keySet;
        this.entries = entries;
    }

    @Override
    public boolean hasNext() {
        return this.entries.hasNext();
    }

    @Override
    public Object next() {
        this.current = (Map.Entry) this.entries.next();
        return this.current.getKey();
    }

    @Override
    public void remove() {
        Checks.checkState(this.current != null);
        Collection values = (Collection) this.current.getValue();
        this.entries.remove();
        this.keySet.multimap.totalSize -= values.size();
        values.clear();
        this.current = null;
    }
}
