/*
 * Passes a value on to where it is queued.
 */
package unnamed;

public interface Forwarder {

    void forward(Object value);
}
