/*
 * Read-only map over one array of alternating keys and values (key at 2i, value at 2i+1) of which
 * the first size pairs are used. get scans the keys in order; keySet and values are read-only
 * views in the same order, and the entry set comes from ImmutableMapBase.
 */
package unnamed;

import java.util.AbstractList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class CompactImmutableMap extends ImmutableMapBase {
    public final transient Object[] entries;
    public final transient int size;
    public final transient Collection valuesView;

    public CompactImmutableMap(int size, Object[] entries) {
        this.size = size;
        this.entries = entries;
        this.valuesView = new AbstractList() {
            @Override
            public Object get(int index) {
                return CompactImmutableMap.this.entries[2 * Checks.checkElementIndex(index, CompactImmutableMap.this.size) + 1];
            }

            @Override
            public int size() {
                return CompactImmutableMap.this.size;
            }
        };
    }

    public final Object keyAt(int index) {
        return this.entries[2 * index];
    }

    @Override
    public Object get(Object key) {
        if (key == null) {
            return null;
        }
        for (int index = 0; index < this.size; index++) {
            if (key.equals(this.entries[2 * index])) {
                return this.entries[2 * index + 1];
            }
        }
        return null;
    }

    @Override
    public final int size() {
        return this.size;
    }

    @Override
    public final Set keySet() {
        LinkedHashSet keys = new LinkedHashSet();
        for (int index = 0; index < this.size; index++) {
            keys.add(this.entries[2 * index]);
        }
        return java.util.Collections.unmodifiableSet(keys);
    }

    @Override
    public final Collection values() {
        return this.valuesView;
    }
}
