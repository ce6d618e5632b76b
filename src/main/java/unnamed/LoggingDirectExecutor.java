/*
 * Runs a layout's completion callbacks at once on the calling thread; an exception a callback
 * throws is logged and does not reach the thread that completed the future. The kind is not used.
 */
package unnamed;

import android.util.Log;

import java.util.concurrent.Executor;

public final class LoggingDirectExecutor implements Executor {
    public final int kind;
    public final ChildrenLayout layout;

    public LoggingDirectExecutor(int kind, ChildrenLayout layout) {
        this.kind = kind;
        this.layout = layout;
    }

    @Override
    public void execute(Runnable command) {
        try {
            command.run();
        } catch (RuntimeException e) {
            Log.w("ChildrenLayout", "Layout callback failed", e);
        }
    }
}
