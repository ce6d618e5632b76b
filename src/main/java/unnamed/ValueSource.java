/*
 * Takes values that are handed to it.
 */
package unnamed;

public interface ValueSource {
    void accept(Object value);
}
