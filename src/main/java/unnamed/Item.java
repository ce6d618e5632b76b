/*
 * One listener of a future: the task to run on completion, the executor to run it on, and the
 * next listener in the list.
 */
package unnamed;

import java.util.concurrent.Executor;

public final class Item {
    public final Runnable task;
    public final Executor executor;
    public Item next;

    public Item(Runnable task, Executor executor) {
        this.task = task;
        this.executor = executor;
    }
}
