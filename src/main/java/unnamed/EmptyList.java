/*
 * The shared immutable empty list.
 */
package unnamed;

import java.util.AbstractList;
import java.util.RandomAccess;

/**
 * Mutators such as add and set fall through to AbstractList's defaults, which throw
 * UnsupportedOperationException.
 */
public final class EmptyList extends AbstractList implements RandomAccess {
    public static final EmptyList INSTANCE = new EmptyList();

    private EmptyList() {
    }

    @Override
    public Object get(int index) {
        // Size is always 0, so every index is out of range and each call throws, index 0 included.
        throw new IndexOutOfBoundsException("Empty list doesn't contain element at index " + index + ".");
    }

    @Override
    public int size() {
        return 0;
    }
}
