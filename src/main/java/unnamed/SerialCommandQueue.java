/*
 * A value kept on two threads. The owner thread (handler) sets its own copy at once with apply,
 * while each queued update runs in order on the background handler against the background copy;
 * pendingCount counts the updates not yet finished, and when the last one finishes its result
 * becomes the owner thread's value.
 */
package unnamed;

import android.os.Handler;

public final class SerialCommandQueue {
    public final HandlerHolder handler;
    public final Handler backgroundHandler;
    public int pendingCount;
    public Object currentValue;
    public Object backgroundValue;

    public SerialCommandQueue(HandlerHolder handler, Handler backgroundHandler, Object initialValue) {
        this.handler = handler;
        this.backgroundHandler = backgroundHandler;
        this.currentValue = initialValue;
        this.backgroundValue = initialValue;
    }

    public void post(Runnable command) {
        backgroundHandler.post(command);
    }

    public void apply(Object value) {
        currentValue = value;
    }
}
