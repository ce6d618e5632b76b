/*
 * Supplies SharedPreferences for a context payload. kind 1 gives the normetix_session preferences,
 * where the signed-in session is stored.
 */
package unnamed;

import android.content.Context;

import com.google.common.base.Supplier;

public final class PreferenceSupplier implements Supplier<Object> {
    public final int kind;
    public final Object payload;

    public PreferenceSupplier(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public Object get() {
        return ((Context) payload).getSharedPreferences("normetix_session", Context.MODE_PRIVATE);
    }
}
