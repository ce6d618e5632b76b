/*
 * Read-only map whose values are as unique as its keys, so each value leads back to one key.
 */
package unnamed;

public abstract class ImmutableBiMap extends CompactImmutableMap {
    public ImmutableBiMap(int size, Object[] entries) {
        super(size, entries);
    }
}
