/*
 * Callback that receives one result object (FrameHandler passes it on to its target).
 */
package unnamed;

public interface ObjectConsumer {
    void accept(Object o);
}
