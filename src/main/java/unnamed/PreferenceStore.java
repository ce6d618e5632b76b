/*
 * Asks its supplier once, on the first get, and returns that same value from then on; a service
 * can create it as a field before its context is ready.
 */
package unnamed;

import java.util.function.Supplier;

public final class PreferenceStore {
    private final Supplier<Object> supplier;
    private Object value;

    public PreferenceStore(Supplier<Object> supplier) {
        this.supplier = supplier;
    }

    public synchronized Object get() {
        if (value == null) {
            value = supplier.get();
        }
        return value;
    }
}
