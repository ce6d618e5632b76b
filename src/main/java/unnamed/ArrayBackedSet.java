/*
 * A set of int ids kept in an array; removing an id moves the last one into its place.
 */
package unnamed;

public final class ArrayBackedSet {
    public int[] ids = new int[0];
    public int size;

    public boolean remove(int id) {
        for (int i = 0; i < size; i++) {
            if (ids[i] == id) {
                ids[i] = ids[size - 1];
                size--;
                return true;
            }
        }
        return false;
    }

    public boolean isEmpty() {
        return size == 0;
    }
}
