/*
 * Combines two values into one, as a fold step does.
 */
package unnamed;

public interface Combiner {

    Object combine(Object left, Object right);
}
