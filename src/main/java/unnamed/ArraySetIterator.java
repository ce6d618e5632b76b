/*
 * Iterator over an ArraySetStore by index. remove takes out the value last returned, so the next
 * value, which moves down into its slot, is not skipped. kind names the part of the store that is
 * read; kind 1 is the values, the only part this store has.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class ArraySetIterator implements Iterator {
    public final ArraySetStore store;
    public final int kind;
    public int index;
    public boolean canRemove;

    public ArraySetIterator(ArraySetStore store, int kind) {
        this.store = store;
        this.kind = kind;
    }

    @Override
    public boolean hasNext() {
        return this.index < this.store.count;
    }

    @Override
    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        this.canRemove = true;
        return this.store.valueAt(this.index++);
    }

    @Override
    public void remove() {
        Checks.checkState(this.canRemove);
        this.store.removeAt(--this.index);
        this.canRemove = false;
    }
}
