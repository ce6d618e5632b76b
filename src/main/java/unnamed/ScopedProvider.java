/*
 * Wraps an InstanceProvider so its instance is created once and then reused. A sentinel marks the
 * not-yet-created state, and the lock is taken only until the value is set.
 */
package unnamed;

public final class ScopedProvider implements InstanceProvider {
    public static final Object UNSET = new Object();
    public volatile InstanceProvider provider;
    public volatile Object value;

    /**
     * Wrapping an existing ScopedProvider returns it as is, so repeated wrapping never nests
     * caching layers.
     */
    public static InstanceProvider of(InstanceProvider provider) {
        if (provider instanceof ScopedProvider) {
            return provider;
        }
        ScopedProvider scopedProvider = new ScopedProvider();
        scopedProvider.value = UNSET;
        scopedProvider.provider = provider;
        return scopedProvider;
    }

    @Override
    public final Object get() {
        Object current = this.value;
        Object unset = UNSET;
        if (current != unset) {
            return current;
        }
        Object result;
        // Double-checked: the wrapped provider is invoked at most once.
        synchronized (this) {
            result = this.value;
            if (result == unset) {
                // The lock is reentrant, so a recursive get on the same thread from inside
                // provider.get can store a value first; the same object is accepted, a different
                // one throws.
                result = this.provider.get();
                Object latest = this.value;
                if (latest != unset && latest != result) {
                    throw new IllegalStateException("Scoped provider was invoked recursively returning different results: " + latest + " & " + result + ". This is likely due to a circular dependency.");
                }
                this.value = result;
                // Once the value is cached the provider is dropped; later calls return from the
                // volatile read and never touch it.
                this.provider = null;
            }
        }
        return result;
    }
}
