/*
 * Performs field updates on holder and node objects through five injected
 * AtomicReferenceFieldUpdater instances, one per field. The three compare-and-set methods share
 * one loop shape and report whether the swap happened. The two setters use lazySet, an ordered
 * write that other threads see eventually rather than at once.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class AtomicUpdaters extends UpdaterBase {
    public final AtomicReferenceFieldUpdater nodeUpdater;
    public final AtomicReferenceFieldUpdater nextUpdater;
    public final AtomicReferenceFieldUpdater listenerUpdater;
    public final AtomicReferenceFieldUpdater itemUpdater;
    public final AtomicReferenceFieldUpdater valueUpdater;

    public AtomicUpdaters(AtomicReferenceFieldUpdater atomicReferenceFieldUpdater, AtomicReferenceFieldUpdater atomicReferenceFieldUpdater2, AtomicReferenceFieldUpdater atomicReferenceFieldUpdater3, AtomicReferenceFieldUpdater atomicReferenceFieldUpdater4, AtomicReferenceFieldUpdater atomicReferenceFieldUpdater5) {
        this.nodeUpdater = atomicReferenceFieldUpdater;
        this.nextUpdater = atomicReferenceFieldUpdater2;
        this.listenerUpdater = atomicReferenceFieldUpdater3;
        this.itemUpdater = atomicReferenceFieldUpdater4;
        this.valueUpdater = atomicReferenceFieldUpdater5;
    }

    // Each compare-and-set retries only while the field still holds the expected value.
    @Override // unnamed.UpdaterBase
    public final boolean casItem(FutureState holder, FutureListener item, FutureListener item2) {
        // compareAndSet fails only when the field differs from the expected item; the loop then
        // rereads it. Example: if another thread already stored a third item, get returns that
        // item, the condition is false and the method returns false.
        do {
            if (this.itemUpdater.compareAndSet(holder, item, item2)) {
                return true;
            }
        } while (this.itemUpdater.get(holder) == item);
        return false;
    }

    @Override // unnamed.UpdaterBase
    public final boolean casNext(FutureState holder, Waiter node, Waiter node2) {
        do {
            if (this.listenerUpdater.compareAndSet(holder, node, node2)) {
                return true;
            }
        } while (this.listenerUpdater.get(holder) == node);
        return false;
    }

    @Override // unnamed.UpdaterBase
    public final boolean casValue(FutureState holder, Object expected, Object update) {
        do {
            if (this.valueUpdater.compareAndSet(holder, expected, update)) {
                return true;
            }
        } while (this.valueUpdater.get(holder) == expected);
        return false;
    }

    @Override // unnamed.UpdaterBase
    public final void setNext(Waiter node, Waiter node2) {
        // lazySet orders this write after earlier writes but does not force it to be seen at once
        // by other threads.
        this.nextUpdater.lazySet(node, node2);
    }

    @Override // unnamed.UpdaterBase
    public final void setThread(Waiter node, Thread thread) {
        // Stores the thread through nodeUpdater with the same lazy ordering as setNext.
        this.nodeUpdater.lazySet(node, thread);
    }
}
