/*
 * A buffer that holds at most capacity items.
 */
package unnamed;

public final class BoundedBuffer {
    public final int capacity;

    public BoundedBuffer(int capacity) {
        this.capacity = capacity;
    }
}
