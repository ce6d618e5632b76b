/*
 * Holds a shared WeakHashMap whose entries are dropped once their keys are no longer reachable.
 */
package unnamed;

import java.util.WeakHashMap;

public final class WeakRegistry {

    public static final WeakRegistry INSTANCE = new WeakRegistry();

    public static final WeakHashMap cache = new WeakHashMap<>();
}
