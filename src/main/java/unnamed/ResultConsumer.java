/*
 * Takes a value that is handed to it, such as a finished result.
 */
package unnamed;

public interface ResultConsumer {
    void accept(Object value);
}
