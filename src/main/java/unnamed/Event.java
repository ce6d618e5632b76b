/*
 * A player event that happens now: its event type and the event itself. An EventDispatcher stamps
 * it with the current event time when it dispatches it.
 */
package unnamed;

public final class Event {
    public final int type;
    public final PlayerEvent event;

    public Event(int type, PlayerEvent event) {
        this.type = type;
        this.event = event;
    }
}
