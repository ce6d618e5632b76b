/*
 * A function of one untyped argument.
 */
package unnamed;

public interface ObjectFunction {
    Object invoke(Object value);
}
