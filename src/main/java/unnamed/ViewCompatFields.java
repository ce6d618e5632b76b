/*
 * A view field looked up by reflection once and cached.
 */
package unnamed;

import java.lang.reflect.Field;

public final class ViewCompatFields {
    public static Field cachedField;

    private ViewCompatFields() {
    }
}
