/*
 * Callback that fills in one received object, e.g. the semantics of a node (FrameHandler kinds
 * 10 and 14-17).
 */
package unnamed;

public interface ObjectFiller {
    void fill(Object o);
}
