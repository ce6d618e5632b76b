/*
 * Values kept at indexes 0..count-1. Removing one moves the later values down one place, so the
 * indexes stay dense.
 */
package unnamed;

public abstract class IndexedStore {
    public int count;

    public abstract int indexOf(Object value);

    public abstract Object valueAt(int index);

    public abstract Object removeAt(int index);

    public void clear() {
        while (this.count > 0) {
            removeAt(this.count - 1);
        }
    }

    public boolean isEmpty() {
        return this.count == 0;
    }
}
