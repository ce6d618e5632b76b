/*
 * Opens the named SharedPreferences file, private to the app, when get is first called through a
 * caching provider.
 */
package unnamed;

import android.content.Context;

public final class SharedPreferencesFactory implements InstanceProvider {
    public final Context context;
    public final String name;
    public final int kind;

    public SharedPreferencesFactory(Context context, String name, int kind) {
        this.context = context;
        this.name = name;
        this.kind = kind;
    }

    @Override
    public Object get() {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
