/*
 * One stored transport event: its row id, the transport context it belongs to and the event.
 */
package unnamed;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;

public final class LogEvent {
    public final long id;
    public final TransportContext context;
    public final EventInternal event;

    public LogEvent(long id, TransportContext context, EventInternal event) {
        this.id = id;
        this.context = context;
        this.event = event;
    }
}
