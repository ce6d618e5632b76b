/*
 * Takes an item to show at an index, with an int argument passed on unchanged.
 */
package unnamed;

public interface ItemSink {
    void accept(Integer index, ValueHolder item, int argument);
}
