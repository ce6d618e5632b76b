/*
 * List of scalar values that can also be read as one scalar. The boolean and string views delegate
 * to the single element, and equality and hashing follow the item list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

public final class ArrayValue
    extends ScalarValue
    implements Iterable<ScalarValue>
{
    public final ArrayList<ScalarValue> items = new ArrayList<>();


    @Override public boolean asBoolean()
    { return getSingle().asBoolean(); }
    
    @Override public String asString()
    { return getSingle().asString(); }

    /**
     * Returns the sole element only when the list holds exactly one; an empty or larger list goes
     * to Checks.fail with the actual size in the message, e.g. "has size 3".
     */
    public ScalarValue getSingle()
    {
        int itemCount = items.size();
        if (itemCount == 1)
            return items.get(0);
        Checks.fail("Array must have size 1, but has size " + itemCount);
        return null;
    }

    @Override public boolean equals(Object obj)
    {
        if (obj == this)
            return true;
        // Equality is element-wise and ordered, as in ArrayList.equals, and hashCode uses the same
        // list's hash, so the two stay consistent.
        return (obj instanceof ArrayValue &&
            ((ArrayValue)obj).items.equals(items));
    }

    @Override public int hashCode()
    {
        return items.hashCode();
    }


    /** Returns an iterator over the values in the array. */
    @Override public Iterator<ScalarValue> iterator()
    { return items.iterator(); } 
}
