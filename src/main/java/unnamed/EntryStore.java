/*
 * A read-only sorted map kept as two parallel lists: the key set's elements in key order and the
 * values at the same indexes.
 */
package unnamed;

import java.util.List;

public class EntryStore {
    public final Keys keys;
    public final List values;

    public EntryStore(List sortedKeys, List values) {
        this.keys = new Keys(sortedKeys);
        this.values = values;
    }

    /** The key set of the store; elements holds the keys in order. */
    public static final class Keys {
        public final List elements;

        public Keys(List elements) {
            this.elements = elements;
        }
    }
}
