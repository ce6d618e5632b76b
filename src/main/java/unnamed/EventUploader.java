/*
 * Uploads stored transport events: the event store it reads and updates, and the clock (an
 * AppContextHolder) that next-request times are counted from.
 */
package unnamed;

public final class EventUploader {
    public final Object eventStore;
    public final Object clock;

    public EventUploader(EventStore eventStore, AppContextHolder clock) {
        this.eventStore = eventStore;
        this.clock = clock;
    }
}
