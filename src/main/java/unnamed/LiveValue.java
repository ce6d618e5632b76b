/*
 * The value a live value holds before any is set.
 */
package unnamed;

public final class LiveValue {
    public static final Object NOT_SET = new Object();

    private LiveValue() {
    }
}
