/*
 * One update of a SerialCommandQueue (kind 5, the only kind queued): runs on the background
 * handler, applies the update to the background value, then posts the result back to the owner
 * thread, where the pending count drops and the last finished update sets the owner's value.
 */
package unnamed;

public final class QueuedCommand implements Runnable {
    public final SerialCommandQueue queue;
    public final ValueUpdate update;
    public final int kind;

    public QueuedCommand(SerialCommandQueue queue, ValueUpdate update, int kind) {
        this.queue = queue;
        this.update = update;
        this.kind = kind;
    }

    @Override
    public void run() {
        queue.backgroundValue = update.apply(queue.backgroundValue);
        Object result = queue.backgroundValue;
        queue.handler.handler.post(() -> {
            queue.pendingCount--;
            if (queue.pendingCount == 0) {
                queue.apply(result);
            }
        });
    }
}
