/*
 * Builder that yields bimaps only through buildBiMap, because the inherited build always throws.
 * put and putAll return this builder so chained calls keep this type.
 */
package unnamed;

import java.util.Set;

public final class ImmutableBiMapBuilder extends ImmutableMapBuilder {
    @Override
    public final ImmutableBiMap build() {
        throw new UnsupportedOperationException("Not supported for bimaps");
    }

    @Override
    public final ImmutableMapBuilder put(Object key, Object value) {
        super.put(key, value);
        return this;
    }

    @Override
    public final ImmutableMapBuilder putAll(Iterable iterable) {
        super.putAll(iterable);
        return this;
    }

    public final RegularImmutableBiMap buildBiMap() {
        // An empty builder returns the shared EMPTY instance, so no new map is allocated.
        if (this.size == 0) {
            return RegularImmutableBiMap.EMPTY;
        }
        // The entries array goes to the map together with size, which tells how many of its slots
        // are filled.
        return new RegularImmutableBiMap(this.size, (Object[]) this.entries);
    }

    public final void putEntry(MapKey entry, String str) {
        super.put(entry, str);
    }

    public final void putAllEntries(Set set) {
        super.putAll(set);
    }

    public ImmutableBiMapBuilder(int i, int i2) {
        super(i, i2);
    }
}
