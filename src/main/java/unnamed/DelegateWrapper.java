/*
 * Holds one Delegate, set at construction and never changed.
 */
package unnamed;

public final class DelegateWrapper {
    public final Delegate delegate;

    public DelegateWrapper(Delegate delegate) {
        this.delegate = delegate;
    }
}
