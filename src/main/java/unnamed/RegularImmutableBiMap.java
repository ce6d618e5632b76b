/*
 * Bimap over the first size pairs of an array of alternating keys and values. A key or a value
 * given twice is rejected, as a bimap maps each side to exactly one of the other.
 */
package unnamed;

import java.util.HashSet;

public final class RegularImmutableBiMap extends ImmutableBiMap {
    public static final RegularImmutableBiMap EMPTY = new RegularImmutableBiMap(0, new Object[0]);

    public RegularImmutableBiMap(int size, Object[] entries) {
        super(size, entries);
        HashSet keys = new HashSet();
        HashSet values = new HashSet();
        for (int index = 0; index < size; index++) {
            if (!keys.add(entries[2 * index]) || !values.add(entries[2 * index + 1])) {
                throw new IllegalArgumentException("Multiple entries with same key or value at index " + index);
            }
        }
    }
}
