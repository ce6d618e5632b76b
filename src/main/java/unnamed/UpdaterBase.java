/*
 * The atomic field operations a future needs on its holder and waiter nodes: compare-and-set of
 * the listener list, the waiter list and the value, and ordered writes of a node's next link and
 * thread.
 */
package unnamed;

public abstract class UpdaterBase {
    public abstract boolean casItem(Holder holder, Item expected, Item update);

    public abstract boolean casNext(Holder holder, Node expected, Node update);

    public abstract boolean casValue(Holder holder, Object expected, Object update);

    public abstract void setNext(Node node, Node next);

    public abstract void setThread(Node node, Thread thread);
}
