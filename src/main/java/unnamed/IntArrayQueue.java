/*
 * A growable ring of ints: elements from head up to tail, capacity a power of two.
 */
package unnamed;

public final class IntArrayQueue {
    public int head;
    public int tail;
    public int[] elements = new int[16];
    public int capacityMask = 15;

    public final void add(int value) {
        elements[tail] = value;
        tail = (tail + 1) & capacityMask;
        if (tail == head) {
            int[] grown = new int[elements.length * 2];
            int headPart = elements.length - head;
            System.arraycopy(elements, head, grown, 0, headPart);
            System.arraycopy(elements, 0, grown, headPart, head);
            head = 0;
            tail = elements.length;
            elements = grown;
            capacityMask = grown.length - 1;
        }
    }

    public final void clear() {
        head = 0;
        tail = 0;
    }
}
