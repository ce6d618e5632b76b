/*
 * Read-only entry set of a CompactImmutableMap, in the map's order. contains asks the map for the
 * entry's key and compares the value it finds.
 */
package unnamed;

import java.util.AbstractMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Iterates the map's positions 0 to size minus 1 in order, pairing each key with the value stored
 * after it in the map's entries array, and builds a fresh immutable entry on each next call; size
 * and hasNext read the map's size field directly, so the view always reflects the map it wraps.
 */
public final class MapEntrySetView extends ImmutableSet {
    public final transient CompactImmutableMap map;

    public MapEntrySetView(CompactImmutableMap map) {
        this.map = map;
    }

    @Override
    public boolean contains(Object obj) {
        if (!(obj instanceof Map.Entry)) {
            return false;
        }
        Map.Entry entry = (Map.Entry) obj;
        Object value = this.map.get(entry.getKey());
        // A null found value returns false at once, so equals is never called on null.
        return value != null && value.equals(entry.getValue());
    }

    @Override
    public Iterator iterator() {
        return new Iterator() {
            int index;

            @Override
            public boolean hasNext() {
                return index < map.size;
            }

            @Override
            public Object next() {
                // Past the last position this throws NoSuchElementException rather than reading
                // beyond size.
                if (!hasNext()) {
                    throw new java.util.NoSuchElementException();
                }
                int at = index++;
                // Values sit at odd slots of entries: position 1 pairs keyAt(1) with entries[3].
                return new AbstractMap.SimpleImmutableEntry(map.keyAt(at), map.entries[2 * at + 1]);
            }
        };
    }

    @Override
    public int size() {
        return this.map.size;
    }
}
