/*
 * Moves a chain on by one step from the given offset and returns the step's value.
 */
package unnamed;

public interface Advancer {

    Object advance(ChainState chain, ChainContext cancellation, int offset);
}
