/*
 * The entry view of an EntryStore; MapEntryList reads the store through it.
 */
package unnamed;

public class EntryHolder {
    public final EntryStore store;

    public EntryHolder(EntryStore store) {
        this.store = store;
    }
}
