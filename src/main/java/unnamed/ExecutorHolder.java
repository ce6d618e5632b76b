/*
 * Holds a four-thread worker pool, a lock object and a volatile Handler field for other code to
 * set. createHandler builds an asynchronous Handler for a given looper. On API 28 and later it
 * calls AsyncHandlers.createHandler. Earlier versions use the non-public (Looper, Callback, boolean)
 * constructor through reflection. If reflection fails it returns an ordinary Handler.
 */
package unnamed;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ExecutorHolder extends ExecutorBase {

    public volatile Handler handler;
    public final Object lock = new Object();
    public final ExecutorService executor = Executors.newFixedThreadPool(4, new DiskIoThreadFactory(0));

    public ExecutorHolder() {
        super(0);
    }

    public static Handler createHandler(Looper looper) {
        if (Build.VERSION.SDK_INT >= 28) {
            return AsyncHandlers.createHandler(looper);
        }
        try {
            return Handler.class
                    .getDeclaredConstructor(Looper.class, Handler.Callback.class, Boolean.TYPE)
                    .newInstance(looper, null, true);
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException ex) {
            return new Handler(looper);
        } catch (InvocationTargetException ex) {
            return new Handler(looper);
        }
    }
}
