/*
 * Schedules a task so that its completion reaches the given completer; returns the scheduled
 * future that can cancel it.
 */
package unnamed;

import java.util.concurrent.ScheduledFuture;

public interface FutureResolver {
    ScheduledFuture scheduleOn(FutureCompleter completer);
}
