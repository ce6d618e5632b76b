/*
 * Shows an EntryStore's parallel key and value lists as a read-only list of map entries: entry i
 * pairs keys.elements[i] with values[i], and size follows the value list.
 */
package unnamed;

import java.util.AbstractMap;

public final class MapEntryList extends AbstractEntryList {
    public final EntryHolder holder;

    public MapEntryList(EntryHolder holder) {
        super();
        this.holder = holder;
    }

    @Override
    public final int size() {
        return this.holder.store.values.size();
    }

    @Override
    public final Object get(int index) {
        EntryStore store = this.holder.store;
        return new AbstractMap.SimpleImmutableEntry(store.keys.elements.get(index), store.values.get(index));
    }
}
