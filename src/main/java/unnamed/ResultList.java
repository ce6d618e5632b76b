/*
 * A growable list that callers fill with add and then finish with ListBuilder.build. Its list
 * iterators walk a snapshot of the elements as an ArrayIterator.
 */
package unnamed;

import java.util.ArrayList;
import java.util.ListIterator;

public final class ResultList extends ArrayList {
    public ResultList(int initialCapacity) {
        super(initialCapacity);
    }

    @Override
    public ListIterator listIterator(int index) {
        return new ArrayIterator(index, toArray());
    }
}
