/*
 * Receives one value.
 */
package unnamed;

public interface Acceptor {

    void accept(Object value);
}
