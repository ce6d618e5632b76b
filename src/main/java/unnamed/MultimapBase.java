/*
 * Base of a multimap that stores each key's values in a collection of their own; totalSize is the
 * number of values over all keys, kept up to date by every view that adds or drops values.
 */
package unnamed;

public abstract class MultimapBase {
    public transient int totalSize;
}
