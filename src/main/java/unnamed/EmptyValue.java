/*
 * The shared empty map that stands for "nothing known", for instance the metadata of a file that
 * could not be read. It is immutable and serializable, so it can travel as a reply value.
 */
package unnamed;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.Collections;
import java.util.Set;

public final class EmptyValue extends AbstractMap implements Serializable {

    public static final EmptyValue INSTANCE = new EmptyValue();

    private EmptyValue() {
    }

    @Override
    public Set entrySet() {
        return Collections.emptySet();
    }
}
