/*
 * A queue of reusable work items: buffers handed back are kept in available for the next use. A
 * messenger that is given one runs the channel's handler in that queue's order, off the main thread.
 */
package unnamed;

import java.util.ArrayDeque;

public final class TaskQueue {

    public final ArrayDeque<Object> available = new ArrayDeque<>();
}
