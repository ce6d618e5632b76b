/*
 * A one-argument function: invoke maps a value to a result.
 */
package unnamed;

public interface ObjectCallback {
    Object invoke(Object value);
}
