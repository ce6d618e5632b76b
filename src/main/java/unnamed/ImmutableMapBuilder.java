/*
 * Builder of a read-only map: put appends key and value to one array of alternating keys and
 * values, growing it as needed, and putAll appends every Map.Entry of an iterable. seal(true)
 * rejects a key given twice; seal(false) keeps the last value for such a key. build is seal(true).
 */
package unnamed;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

public class ImmutableMapBuilder {
    public Object[] entries;
    public int size;

    /** The array starts with room for expectedSize entries of slotsPerEntry slots each. */
    public ImmutableMapBuilder(int expectedSize, int slotsPerEntry) {
        this.entries = new Object[Math.max(expectedSize * slotsPerEntry, 2)];
    }

    public ImmutableMapBuilder put(Object key, Object value) {
        key.getClass();
        value.getClass();
        if (2 * this.size + 2 > this.entries.length) {
            this.entries = Arrays.copyOf(this.entries, Math.max(2 * this.size + 2, this.entries.length * 2));
        }
        this.entries[2 * this.size] = key;
        this.entries[2 * this.size + 1] = value;
        this.size++;
        return this;
    }

    public ImmutableMapBuilder putAll(Iterable iterable) {
        for (Iterator iterator = iterable.iterator(); iterator.hasNext(); ) {
            Map.Entry entry = (Map.Entry) iterator.next();
            put(entry.getKey(), entry.getValue());
        }
        return this;
    }

    public CompactImmutableMap seal(boolean throwIfDuplicateKeys) {
        Object[] kept = new Object[2 * this.size];
        int count = 0;
        for (int index = 0; index < this.size; index++) {
            Object key = this.entries[2 * index];
            int slot = 0;
            while (slot < count && !kept[2 * slot].equals(key)) {
                slot++;
            }
            if (slot < count && throwIfDuplicateKeys) {
                throw new IllegalArgumentException("Multiple entries with same key: " + key);
            }
            kept[2 * slot] = key;
            kept[2 * slot + 1] = this.entries[2 * index + 1];
            if (slot == count) {
                count++;
            }
        }
        return new CompactImmutableMap(count, kept);
    }

    public CompactImmutableMap build() {
        return seal(true);
    }
}
