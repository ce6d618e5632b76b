/*
 * Serializable comparator wrapper that forwards compare, hashCode and toString to the wrapped
 * ElementComparator.
 */
package unnamed;

import java.io.Serializable;
import java.util.Comparator;

public final class SerializableComparator extends ComparatorBase implements Serializable {
    public final Comparator comparator;

    public SerializableComparator(Comparator comparator) {
        super(0);
        this.comparator = comparator;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        return this.comparator.compare(obj, obj2);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof SerializableComparator) {
            // Two wrappers are equal only when they hold the very same comparator object; equal
            // but distinct comparators make them unequal.
            return this.comparator == ((SerializableComparator) obj).comparator;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.comparator.hashCode();
    }

    @Override
    public final String toString() {
        return this.comparator.toString();
    }
}
