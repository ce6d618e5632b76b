/*
 * Work that a TimedScheduler posts to a handler, to run at or after a given time.
 */
package unnamed;

public interface ScheduledCallback extends Runnable {
}
