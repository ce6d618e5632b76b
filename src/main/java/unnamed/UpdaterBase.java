/*
 * The atomic field operations a future needs on its holder and waiter nodes: compare-and-set of
 * the listener list, the waiter list and the value, and ordered writes of a node's next link and
 * thread.
 */
package unnamed;

public abstract class UpdaterBase {
    public abstract boolean casItem(FutureState holder, FutureListener expected, FutureListener update);

    public abstract boolean casNext(FutureState holder, Waiter expected, Waiter update);

    public abstract boolean casValue(FutureState holder, Object expected, Object update);

    public abstract void setNext(Waiter node, Waiter next);

    public abstract void setThread(Waiter node, Thread thread);
}
