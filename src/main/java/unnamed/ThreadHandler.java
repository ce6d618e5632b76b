/*
 * The handler of one looper thread; work that belongs to that thread is posted to it.
 */
package unnamed;

import android.os.Handler;

public final class ThreadHandler {
    public final Handler handler;

    public ThreadHandler(Handler handler) {
        this.handler = handler;
    }
}
