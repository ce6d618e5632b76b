/*
 * Function taking three untyped arguments and returning one untyped result.
 */
package unnamed;

public interface TriFunction extends FunctionBase {
    Object apply(Object first, Object second, Object third);
}
