/*
 * A comparator base that keeps the kind it was made for.
 */
package unnamed;

import java.util.Comparator;

public abstract class ComparatorBase implements Comparator {
    public final int kind;

    public ComparatorBase(int kind) {
        this.kind = kind;
    }
}
