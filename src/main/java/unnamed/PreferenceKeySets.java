/*
 * The key set that stands for "every stored key"; callers compare against it by identity.
 */
package unnamed;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class PreferenceKeySets {
    public static final Set<String> ALL = Collections.unmodifiableSet(new LinkedHashSet<>());

    private PreferenceKeySets() {
    }
}
