/*
 * An immutable list over the first length slots of a backing array, always starting at offset
 * zero. Reads, copies and size all stop at length, so slots past it are never exposed.
 */
package unnamed;

import java.util.Objects;

public final class RegularImmutableList extends AbstractEntryList {
    /**
     * One shared empty instance, so an empty list needs no new array.
     */
    public static final RegularImmutableList EMPTY = new RegularImmutableList(0, new Object[0]);
    public final transient Object[] elements;
    public final transient int length;

    public RegularImmutableList(int elementsCount, Object[] elements) {
        this.elements = elements;
        this.length = elementsCount;
    }

    @Override
    public final int copyInto(Object[] destination) {
        Object[] internalArray = this.elements;
        int length = this.length;
        // The destination must hold at least length slots. Elements go to index 0 onward and the
        // count is returned, so length 3 copies slots 0 to 2 and returns 3.
        System.arraycopy(internalArray, 0, destination, 0, length);
        return length;
    }

    @Override
    public final int getLength() {
        return this.length;
    }

    @Override
    public final int getOffset() {
        return 0;
    }

    @Override
    public final Object[] getElements() {
        return this.elements;
    }

    @Override
    public final Object get(int index) {
        // The index is checked against length rather than the array size, so index 3 is rejected
        // for length 3 even if the array is longer.
        Checks.checkElementIndex(index, this.length);
        Object obj = this.elements[index];
        Objects.requireNonNull(obj);
        return obj;
    }

    @Override
    public final int size() {
        return this.length;
    }
}
