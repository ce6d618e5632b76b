/*
 * IndexedStore on a plain array: indexOf scans from index 0 with equals (null matches null), and
 * removeAt closes the gap and clears the freed slot.
 */
package unnamed;

import java.util.Objects;

public class ArraySetStore extends IndexedStore {
    public Object[] values = new Object[0];

    @Override
    public int indexOf(Object value) {
        for (int index = 0; index < this.count; index++) {
            if (Objects.equals(this.values[index], value)) {
                return index;
            }
        }
        return -1;
    }

    @Override
    public Object valueAt(int index) {
        return this.values[index];
    }

    @Override
    public Object removeAt(int index) {
        Object old = this.values[index];
        System.arraycopy(this.values, index + 1, this.values, index, this.count - index - 1);
        this.count--;
        this.values[this.count] = null;
        return old;
    }
}
