/*
 * Marks function objects of any arity.
 */
package unnamed;

public interface FunctionBase {
}
