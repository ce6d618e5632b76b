/*
 * Base of the read-only random-access lists: set, add and remove throw (AbstractList's defaults),
 * and listIterator hands out an iterator that cannot change the list. Array-backed subclasses
 * report their array, offset and length; create wraps the first length slots of an array.
 */
package unnamed;

import com.google.common.collect.UnmodifiableListIterator;
import java.util.AbstractList;
import java.util.NoSuchElementException;
import java.util.RandomAccess;

public abstract class AbstractEntryList extends AbstractList implements RandomAccess {

    /** An empty length gives the shared empty list; otherwise a list over elements[0..length). */
    public static AbstractEntryList create(int length, Object[] elements) {
        return length == 0 ? RegularImmutableList.EMPTY : new RegularImmutableList(length, elements);
    }

    /** An immutable list of one element. */
    public static AbstractEntryList of(Object element) {
        return create(1, new Object[]{element});
    }

    /** The list itself when it is already immutable, else an immutable copy of it. */
    public static AbstractEntryList copyOf(java.util.Collection items) {
        if (items instanceof AbstractEntryList) {
            return (AbstractEntryList) items;
        }
        Object[] elements = items.toArray();
        return create(elements.length, elements);
    }

    /** Copies the elements into dest from index 0 and gives their count. */
    public int copyInto(Object[] dest) {
        int length = size();
        for (int index = 0; index < length; index++) {
            dest[index] = get(index);
        }
        return length;
    }

    /** Count of used slots in getElements; only array-backed lists know it. */
    public int getLength() {
        throw new UnsupportedOperationException();
    }

    /** First used slot in getElements; only array-backed lists know it. */
    public int getOffset() {
        throw new UnsupportedOperationException();
    }

    /** The backing array, or null when the list has none. */
    public Object[] getElements() {
        return null;
    }

    @Override
    public UnmodifiableListIterator listIterator(int start) {
        if (start < 0 || start > size()) {
            throw new IndexOutOfBoundsException("index (" + start + ") must not be greater than size (" + size() + ")");
        }
        return new UnmodifiableListIterator() {
            int position = start;

            @Override
            public boolean hasNext() {
                return position < size();
            }

            @Override
            public Object next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                return get(position++);
            }

            @Override
            public boolean hasPrevious() {
                return position > 0;
            }

            @Override
            public Object previous() {
                if (!hasPrevious()) {
                    throw new NoSuchElementException();
                }
                return get(--position);
            }

            @Override
            public int nextIndex() {
                return position;
            }

            @Override
            public int previousIndex() {
                return position - 1;
            }
        };
    }
}
