/*
 * Presents one of two backings as a java.util.Collection, chosen by kind. Kind 0 wraps an Object[]
 * as read-only: every mutator throws, and lookups scan the array through ArrayHelpers.contains. Any
 * other kind is a live view over an ArraySetStore's values, where removals and clear change the
 * store, but add and addAll throw for every kind. Size, iteration and array export read the
 * store's count and valueAt directly.
 */
package unnamed;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

public final class CollectionWrapper implements Collection
{
    public final int kind;
    public final Object source;

    public CollectionWrapper(int i, Object obj)
    {
        kind = i;
        source = obj;
    }

    @Override
    public final boolean add(Object obj)
    {
        // Adding is unsupported for every kind; only the exception message differs.
        switch (kind)
        {
        case 0:
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");
        }

        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean addAll(Collection collection)
    {
        switch (kind)
        {
        case 0:
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");
        }

        throw new UnsupportedOperationException();
    }

    @Override
    public final void clear()
    {
        switch (kind)
        {
        case 0:
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");
        }

        ((ArraySetStore)source).clear();
    }

    @Override
    public final boolean contains(Object obj)
    {
        switch (kind)
        {
        case 0:
            // Kind 0 is a scan of the array; the other kinds use the store's indexOf.
            return ArrayHelpers.contains((Object[])source, obj);

        default:
            return ((ArraySetStore)source).indexOf(obj) >= 0;
        }
    }

    @Override
    public final boolean containsAll(Collection collection)
    {
        switch (kind)
        {
        case 0:
            // An empty argument is contained in anything, including an empty array.
            if (collection.isEmpty())
            {
                return true;
            }

            for (Iterator iterator = collection.iterator(); iterator.hasNext();)
            {
                if (!ArrayHelpers.contains((Object[])source, iterator.next()))
                {
                    return false;
                }
            }

            return true;

        default:
            for (Iterator iterator = collection.iterator(); iterator.hasNext();)
            {
                if (!contains(iterator.next()))
                {
                    return false;
                }
            }

            return true;
        }
    }

    @Override
    public final boolean isEmpty()
    {
        switch (kind)
        {
        case 0:
            Object obj = source;
            return ((Object []) (obj)).length == 0;

        default:
            return ((ArraySetStore)source).isEmpty();
        }
    }

    @Override
    public final Iterator iterator()
    {
        switch (kind)
        {
        case 0:
            Object aobj[] = (Object[])source;
            return new ArrayIterator(0, aobj);

        default:
            // Iterates the store through ArraySetIterator with the constant 1.
            return new ArraySetIterator((ArraySetStore)source, 1);
        }
    }

    @Override
    public final boolean remove(Object obj)
    {
        switch (kind)
        {
        case 0:
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");

        default:
            IndexedStore indexedstore = (ArraySetStore)source;
            int i = indexedstore.indexOf(obj);
            if (i >= 0)
            {
                indexedstore.removeAt(i);
                return true;
            }
            return false;
        }
    }

    @Override
    public final boolean removeAll(Collection collection)
    {
        switch (kind)
        {
        case 0:
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");

        default:
            IndexedStore indexedstore = (ArraySetStore)source;
            int k1 = indexedstore.count;
            boolean flag = false;
            // After each removal the loop tests slot j1 again and lowers the bound, to match a
            // store whose later entries move down one place. Example: with [a, b, c] and {a, b}, a
            // is removed at slot 0, b then sits at slot 0 and is removed, and c is kept.
            for (int j1 = 0; j1 < k1; j1++)
            {
                if (collection.contains(indexedstore.valueAt(j1)))
                {
                    indexedstore.removeAt(j1);
                    j1--;
                    k1--;
                    flag = true;
                }
            }

            return flag;
        }
    }

    @Override
    public final boolean retainAll(Collection collection)
    {
        switch (kind)
        {
        case 0:
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");

        default:
            IndexedStore indexedstore = (ArraySetStore)source;
            int k1 = indexedstore.count;
            boolean flag = false;
            // Mirrors removeAll, but removes the values the argument does not contain.
            for (int j1 = 0; j1 < k1; j1++)
            {
                if (!collection.contains(indexedstore.valueAt(j1)))
                {
                    indexedstore.removeAt(j1);
                    j1--;
                    k1--;
                    flag = true;
                }
            }

            return flag;
        }
    }

    @Override
    public final int size()
    {
        switch (kind)
        {
        case 0:
            Object obj = source;
            return ((Object []) (obj)).length;

        default:
            return ((ArraySetStore)source).count;
        }
    }

    @Override
    public final Object[] toArray(Object aobj[])
    {
        switch (kind)
        {
        case 0:
            return Objects2.toArray(this, aobj);

        default:
            IndexedStore indexedstore = (ArraySetStore)source;
            int i = indexedstore.count;
            // An array that is too small is replaced by a new one of the same component type,
            // sized to count; a larger array gets null just after the last value.
            if (aobj.length < i)
            {
                aobj = (Object[])Array.newInstance(aobj.getClass().getComponentType(), i);
            }
            for (int j1 = 0; j1 < i; j1++)
            {
                aobj[j1] = indexedstore.valueAt(j1);
            }

            if (aobj.length > i)
            {
                aobj[i] = null;
            }
            return aobj;
        }
    }

    @Override
    public final Object[] toArray()
    {
        switch (kind)
        {
        case 0:
            Object aobj[] = (Object[])source;
            // The wrapped array itself is returned when its runtime type is exactly Object[];
            // otherwise it is copied into a new Object[] of the same length.
            if (!aobj.getClass().equals(Object[].class))
            {
                aobj = Arrays.copyOf(aobj, aobj.length, Object[].class);
            }
            return aobj;

        default:
            IndexedStore indexedstore = (ArraySetStore)source;
            int i = indexedstore.count;
            Object aobj1[] = new Object[i];
            for (int j1 = 0; j1 < i; j1++)
            {
                aobj1[j1] = indexedstore.valueAt(j1);
            }

            return aobj1;
        }
    }
}
