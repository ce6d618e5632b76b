/*
 * Takes a finished result.
 */
package unnamed;

public interface ResultConsumer {
    void accept(Object value);
}
