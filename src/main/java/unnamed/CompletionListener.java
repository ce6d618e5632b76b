/*
 * Run once a future is done: hands its value to the callback's onSuccess, or its failure (the
 * cause of an ExecutionException, or a cancellation) to onFailure. The kind is not used.
 */
package unnamed;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public final class CompletionListener implements Runnable {
    public final Future future;
    public final FutureCallback callback;
    public final int kind;

    public CompletionListener(Future future, FutureCallback callback, int kind) {
        this.future = future;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void run() {
        Object value;
        try {
            value = Futures.getDone(future);
        } catch (ExecutionException e) {
            callback.onFailure(e.getCause());
            return;
        } catch (RuntimeException | Error e) {
            callback.onFailure(e);
            return;
        }
        callback.onSuccess(value);
    }
}
