/*
 * Kind 0: stores one decorated event for its transport context and asks the work scheduler to
 * upload that context's events (attempt 1).
 */
package unnamed;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;

public final class ScheduleEventTask implements Runnable {
    public final EventScheduler scheduler;
    public final TransportContext context;
    public final EventInternal event;
    public final int kind;

    public ScheduleEventTask(EventScheduler scheduler, TransportContext context, EventInternal event, int kind) {
        this.scheduler = scheduler;
        this.context = context;
        this.event = event;
        this.kind = kind;
    }

    @Override
    public void run() {
        scheduler.eventStore.persist(context, event);
        scheduler.workScheduler.schedule(context, 1);
    }
}
