/*
 * A read-only list iterator over an array, starting at a given index. Changing operations throw
 * UnsupportedOperationException.
 */
package unnamed;

import java.util.ListIterator;
import java.util.NoSuchElementException;

/**
 * Walks an array without copying it and never changes it; the index may start anywhere from 0 to
 * array.length.
 */
public final class ArrayIterator implements ListIterator {
    private final Object[] array;
    /**
     * This is the slot that next() reads, so previous() reads index - 1.
     */
    private int index;

    public ArrayIterator(int index, Object[] array) {
        this.index = index;
        this.array = array;
    }

    @Override
    public boolean hasNext() {
        return index < array.length;
    }

    @Override
    public Object next() {
        if (index >= array.length) {
            // The message is the index that was asked for.
            throw new NoSuchElementException(Integer.toString(index));
        }
        return array[index++];
    }

    @Override
    public boolean hasPrevious() {
        return index > 0;
    }

    @Override
    public Object previous() {
        if (index <= 0) {
            // The message is the slot previous() would have read, index - 1.
            throw new NoSuchElementException(Integer.toString(index - 1));
        }
        // Decrementing first means next() after previous() returns the same element again. For
        // example, at index 2 previous() returns array[1] and leaves index at 1, so next() returns
        // array[1].
        return array[--index];
    }

    @Override
    public int nextIndex() {
        return index;
    }

    @Override
    public int previousIndex() {
        // At the start this is -1, as ListIterator requires.
        return index - 1;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public void set(Object element) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public void add(Object element) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
