/*
 * Schedules transport events: finds the backend a transport context names, lets it decorate the
 * event, and on its executor stores the event and asks the work scheduler for an upload
 * (TaskRunnable3 type 8 and ScheduleEventTask).
 */
package unnamed;

import com.google.android.datatransport.runtime.TransportRuntime;
import com.google.android.datatransport.runtime.backends.BackendRegistry;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

public final class EventScheduler {
    public static final Logger LOGGER = Logger.getLogger(TransportRuntime.class.getName());
    public final Executor executor;
    public final BackendRegistry backends;
    public final WorkScheduler workScheduler;
    public final EventStore eventStore;

    public EventScheduler(Executor executor, BackendRegistry backends, WorkScheduler workScheduler, EventStore eventStore) {
        this.executor = executor;
        this.backends = backends;
        this.workScheduler = workScheduler;
        this.eventStore = eventStore;
    }
}
