/*
 * Passes the load events of one media source on to the listener of the source list that owns it
 * (TaskRunnable3 types 23 to 25 run the hand-over on the list's event thread).
 */
package unnamed;

public final class EventForwarder {
    public final Owner owner;

    public EventForwarder(Owner owner) {
        this.owner = owner;
    }

    /** The source list: its listener hears every forwarded event. */
    public static final class Owner {
        public final SourceEventListener listener;

        public Owner(SourceEventListener listener) {
            this.listener = listener;
        }
    }
}
