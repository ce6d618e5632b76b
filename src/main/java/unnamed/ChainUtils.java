/*
 * Helpers for chains of steps: continueWith moves a chain on with the given step, under the same
 * cancellation context and from the same offset, and gives back the step's value.
 */
package unnamed;

public final class ChainUtils {
    private ChainUtils() {
    }

    public static Object continueWith(ChainState chain, ChainContext cancellation, int offset, Advancer step) {
        return step.advance(chain, cancellation, offset);
    }
}
