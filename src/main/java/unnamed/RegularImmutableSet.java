/*
 * Immutable set that keeps its elements in an array for iteration, copying and the list view, and
 * a separate hash table for lookup. The table is probed linearly from the hash masked by mask.
 * hashCode returns a value supplied at construction. EMPTY uses one shared empty array for both
 * elements and table.
 */
package unnamed;

import com.google.common.collect.UnmodifiableListIterator;

public final class RegularImmutableSet extends ImmutableSet {
    public static final Object[] EMPTY_ARRAY = new Object[0];
    public static final RegularImmutableSet EMPTY = new RegularImmutableSet(0, 0, 0, EMPTY_ARRAY, EMPTY_ARRAY);
    public final transient Object[] elements;
    public final transient Object[] hashTable;
    public final transient int hashCode;
    public final transient int mask;
    public final transient int size;

    public RegularImmutableSet(int hashCode, int mask, int size, Object[] elements, Object[] hashTable) {
        this.elements = elements;
        this.hashCode = hashCode;
        this.hashTable = hashTable;
        this.mask = mask;
        this.size = size;
    }

    public final int copyIntoArray(int offset, Object[] target) {
        Object[] source = this.elements;
        int count = this.size;
        // Copies size elements into target starting at offset and returns the next free index:
        // offset 2 with size 3 returns 5. target must have room for them.
        System.arraycopy(source, 0, target, offset, count);
        return offset + count;
    }

    @Override
    public final boolean contains(Object obj) {
        // A null argument or an empty table returns false without hashing.
        if (obj != null && this.hashTable.length != 0) {
            int index = Coroutines.hashOf(obj);
            while (true) {
                Object[] table = this.hashTable;
                // Linear probing: a miss moves to slot + 1, and the next mask wraps it to the
                // start. Example: with mask 7, slot 7 moves to 8 & 7 = 0. The loop ends only at an
                // equal element or an empty slot, so the table must always keep an empty slot.
                int slot = index & this.mask;
                Object candidate = table[slot];
                if (candidate == null) {
                    return false;
                }
                if (candidate.equals(obj)) {
                    return true;
                }
                index = slot + 1;
            }
        }
        return false;
    }

    @Override
    public final int lengthUnchecked() {
        return this.size;
    }

    @Override
    public final int internalArrayStart() {
        return 0;
    }

    @Override
    public final Object[] internalArray() {
        return this.elements;
    }

    @Override
    public final int hashCode() {
        // Returns the stored value; it is not recomputed from the elements.
        return this.hashCode;
    }

    @Override
    public final AbstractEntryList createAsList() {
        return AbstractEntryList.create(this.size, this.elements);
    }

    @Override
    public final UnmodifiableListIterator iterator() {
        // Iteration goes through the list view, so it follows the order of the elements array.
        return asList().listIterator(0);
    }

    @Override
    public final int size() {
        return this.size;
    }

    @Override
    public final boolean isPartialView() {
        return false;
    }
}
