/*
 * The empty set of extras a view model is created with.
 */
package unnamed;

public final class EmptyExtras {
    public static final EmptyExtras INSTANCE = new EmptyExtras();

    private EmptyExtras() {
    }
}
