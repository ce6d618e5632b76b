/*
 * List helper: take gives a new list of at most the first n elements.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class Futures {
    private Futures() {
    }

    public static List take(int n, List list) {
        return new ArrayList(list.subList(0, Math.min(n, list.size())));
    }
}
