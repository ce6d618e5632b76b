/*
 * Posts a callback to run at, or after, a given time.
 */
package unnamed;

public interface TimedScheduler {

    void scheduleAt(long time, ScheduledCallback callback);
}
