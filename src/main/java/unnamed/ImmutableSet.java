/*
 * Base of the read-only array-backed sets: mutators throw (AbstractSet's defaults), the list view
 * is made once by createAsList and kept, and listIterator walks that view in iteration order.
 */
package unnamed;

import com.google.common.collect.UnmodifiableListIterator;
import java.io.Serializable;
import java.util.AbstractSet;
import java.util.Iterator;

public abstract class ImmutableSet extends AbstractSet implements Serializable {
    public transient AbstractEntryList asListCache;

    /** Copies the elements into dest from index 0 in iteration order and gives their count. */
    public int copyInto(Object[] dest) {
        int count = 0;
        for (Iterator iterator = iterator(); iterator.hasNext(); ) {
            dest[count++] = iterator.next();
        }
        return count;
    }

    /** Count of used slots in internalArray; only array-backed sets know it. */
    public int lengthUnchecked() {
        throw new UnsupportedOperationException();
    }

    /** First used slot in internalArray; only array-backed sets know it. */
    public int internalArrayStart() {
        throw new UnsupportedOperationException();
    }

    /** The backing array, or null when the set has none. */
    public Object[] internalArray() {
        return null;
    }

    /** Whether this set is a view over part of a larger structure. */
    public boolean isPartialView() {
        return false;
    }

    public AbstractEntryList createAsList() {
        return AbstractEntryList.create(size(), toArray());
    }

    public final AbstractEntryList asList() {
        AbstractEntryList list = this.asListCache;
        if (list == null) {
            list = createAsList();
            this.asListCache = list;
        }
        return list;
    }

    public UnmodifiableListIterator listIterator() {
        return asList().listIterator(0);
    }
}
