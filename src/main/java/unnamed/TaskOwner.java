/*
 * Owns a session's work: its layout host, the sink queues go to, scheduling of work for a target, and stopping.
 */
package unnamed;

import java.util.List;

public abstract class TaskOwner {
    public LayoutHost controller;
    public Sink sink;
    public androidx.media3.common.Player player;

    public abstract void schedule(int kind, Runnable task, Object target, boolean now);

    public abstract void stop();

    /** Receives a built queue. */
    public interface Sink {
        void submit(List items);
    }
}
