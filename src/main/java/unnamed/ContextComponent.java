/*
 * A component built from the application context and one provided value.
 */
package unnamed;

import android.content.Context;

public final class ContextComponent {
    public final Context context;
    public final ProvidedValue value;

    public ContextComponent(Context context, ProvidedValue value) {
        this.context = context;
        this.value = value;
    }
}
