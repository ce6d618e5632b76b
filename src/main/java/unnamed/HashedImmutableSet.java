/*
 * Immutable set that keeps its elements in iteration order in one array and a separate
 * open-addressed table for lookups. Its hash code is precomputed and passed in. Iteration, copying
 * and the list view all use the elements array, while contains uses only the table and mask.
 */
package unnamed;

import com.google.common.collect.UnmodifiableListIterator;
import java.util.Iterator;

public final class HashedImmutableSet extends ImmutableSet {
    public static final Object[] EMPTY_ARRAY = new Object[0];
    public final transient Object[] elements;
    public final transient Object[] table;
    public final transient int mask;
    public final transient int hashCodeValue;
    public final transient int length;

    /**
     * The empty instance has an empty table, so contains returns false without hashing.
     */
    public static final HashedImmutableSet EMPTY = new HashedImmutableSet(0, 0, 0, EMPTY_ARRAY, EMPTY_ARRAY);

    /**
     * contains ends only on a match or an empty slot, so the table must always keep at least one
     * null slot and mask must cover its indexes.
     */
    public HashedImmutableSet(int hashCode_, int mask_, int length_, Object[] elements_, Object[] table_) {
        this.elements = elements_;
        this.hashCodeValue = hashCode_;
        this.table = table_;
        this.mask = mask_;
        this.length = length_;
    }

    @Override
    public final int copyInto(Object[] dest) {
        Object[] elements_ = this.elements;
        int length_ = this.length;
        System.arraycopy(elements_, 0, dest, 0, length_);

        return length_;
    }

    @Override
    public final boolean contains(Object obj) {
        if (obj != null) {
            Object[] table_ = this.table;

            if (table_.length != 0) {
                // smeared hash, then linear probing through the open-addressed table
                int hash = (int) (Integer.rotateLeft((int) (obj.hashCode() * -862048943L), 15) * 461845907L);

                while (true) {
                    // The mask is applied again on every pass, so hash++ wraps around to the start
                    // of the table.
                    hash &= this.mask;
                    Object here = table_[hash];

                    if (here == null) {
                        return false;
                    }

                    if (here.equals(obj)) {
                        return true;
                    }

                    hash++;
                }
            }
        }

        return false;
    }

    @Override
    public final UnmodifiableListIterator listIterator() {
        return asList().listIterator(0);
    }

    @Override
    public final int lengthUnchecked() {
        return length;
    }

    @Override
    public final int internalArrayStart() {
        return 0;
    }

    @Override
    public final Object[] internalArray() {
        return elements;
    }

    @Override
    public final int hashCode() {
        return hashCodeValue;
    }

    /**
     * The list view wraps the elements array and its length, so its order is the set's iteration
     * order.
     */
    @Override
    public final AbstractEntryList createAsList() {
        Object[] elements_ = this.elements;

        return AbstractEntryList.create(length, elements_);
    }

    @Override
    public final Iterator iterator() {
        return asList().listIterator(0);
    }

    @Override
    public final int size() {
        return length;
    }
}
