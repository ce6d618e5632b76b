/*
 * Receives a finished measure (TaskRunnable2 kind 9): the result is kept in the shared reference
 * and handed to the observer; a failure goes to the observer alone. The kind is not used.
 */
package unnamed;

import com.google.common.util.concurrent.FutureCallback;

import java.util.concurrent.atomic.AtomicReference;

public final class ReferenceCallback implements FutureCallback<Object> {
    public final AtomicReference reference;
    public final ResultObserver observer;
    public final int kind;

    public ReferenceCallback(AtomicReference reference, ResultObserver observer, int kind) {
        this.reference = reference;
        this.observer = observer;
        this.kind = kind;
    }

    @Override
    public void onSuccess(Object result) {
        reference.set(result);
        observer.onResult(result);
    }

    @Override
    public void onFailure(Throwable t) {
        observer.onError(t);
    }
}
