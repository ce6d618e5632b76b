/*
 * Turns varargs into a list: no elements gives the shared EmptyList; otherwise it returns an
 * Arrays.asList view backed by the passed array.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

public abstract class ObjectLists extends ListBuilder {
    public static List asList(Object... elements) {
        if (elements.length <= 0) {
            return EmptyList.INSTANCE;
        }
        return Arrays.asList(elements);
    }
}
