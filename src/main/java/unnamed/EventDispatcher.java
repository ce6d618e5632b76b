/*
 * Hands a player's events to its listeners, each with the time it happened and its event type.
 * currentEventTime is the time to stamp an event that happens now.
 */
package unnamed;

import android.os.SystemClock;

import java.util.concurrent.CopyOnWriteArrayList;

public final class EventDispatcher {
    public final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();

    public long currentEventTime() {
        return SystemClock.elapsedRealtime();
    }

    public void dispatch(long eventTime, int eventType, PlayerEvent event) {
        for (Listener listener : listeners) {
            listener.onEvent(eventTime, eventType, event);
        }
    }

    /** Dispatches an event that happens now, stamped with currentEventTime. */
    public void dispatch(Event event) {
        dispatch(currentEventTime(), event.type, event.event);
    }

    /** Receives the events of an EventDispatcher. */
    public interface Listener {
        void onEvent(long eventTime, int eventType, PlayerEvent event);
    }
}
