/*
 * One subscriber of a listener set: its key (the listener), a callback told of each event flag,
 * done once it was released, and notified once an event reached it.
 */
package unnamed;

public final class Subscriber {
    public final Object key;
    public final ProgressCallback callback;
    public boolean done;
    public boolean notified;

    public Subscriber(Object key, ProgressCallback callback) {
        this.key = key;
        this.callback = callback;
    }
}
