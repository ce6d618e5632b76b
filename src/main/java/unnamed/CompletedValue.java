/*
 * The value a chain step gives back when its work is already complete with nothing to return.
 */
package unnamed;

public final class CompletedValue {
    public static final CompletedValue EMPTY = new CompletedValue();

    private CompletedValue() {
    }
}
