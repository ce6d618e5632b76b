/*
 * Hosts a presenter's items and holds the sink they are handed to.
 */
package unnamed;

public final class ItemHost {
    public ItemSink sink;
}
