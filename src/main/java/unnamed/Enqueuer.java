/*
 * Takes values into a queue; TaggedHandler's forward hands each value on to it unchanged.
 */
package unnamed;

public interface Enqueuer {

    void enqueue(Object value);
}
