/*
 * Runs one of five deferred actions chosen by kind, reading the same four fields whose meaning
 * depends on that kind. Kind 0 hands a notification to a notifier, 1 emits an event pair to a
 * sink, 2 fans a value out to live subscribers, 3 waits on a session future and reports its result
 * code to a listener, and every other kind hands an indexed item to a presenter's sink. The two
 * constructors set the same fields and differ only in parameter order, so callers must match
 * argument and payload to the kind they choose.
 */
package unnamed;

import android.os.RemoteException;
import android.util.Pair;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import androidx.media3.common.util.ListenerSet;
import androidx.media3.session.SessionResult;

public final class RunnableTask implements Runnable {
    public final int kind;
    public final Object target;
    public final int argument;
    public final Object payload;

    public RunnableTask(Object target, int argument, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
        this.payload = payload;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int kind = this.kind;
        int argument = this.argument;
        Object payload = this.payload;
        Object target = this.target;
        switch (kind) {
            case 0:
                ((Notifier) ((NotifierOwner) target).notifier).dispatch(argument, payload);
                return;
            case 1: {
                KeyValuePair eventArgs = (KeyValuePair) target;
                ((ListenerSetEvent) payload).emit(eventArgs.first, eventArgs.second, argument);
                return;
            }
            case 2: {
                CopyOnWriteArraySet copyOnWriteArraySet = (CopyOnWriteArraySet) target;
                ListenerSet.Event valueProvider = (ListenerSet.Event) payload;
                for (Subscriber subscriber : (CopyOnWriteArraySet<Subscriber>) copyOnWriteArraySet) {
                    // Subscribers marked done are skipped entirely; each remaining one is flagged
                    // as notified before its key is handed to the provider.
                    if (!subscriber.done) {
                        // -1 means there is no progress value to report
                        if (argument != -1) {
                            subscriber.callback.onProgress(argument);
                        }
                        subscriber.notified = true;
                        valueProvider.invoke(subscriber.key);
                    }
                }
                return;
            }
            case 3: {
                ControllerStub controllerStub = (ControllerStub) target;
                Future resultFuture = (ResultFuture) payload;
                SessionResult sessionResult;
                try {
                    // get blocks until the future completes; a cancelled future is reported as
                    // code 1 and a failed or interrupted wait as code -1, so the listener always
                    // receives some code.
                    sessionResult = (SessionResult) resultFuture.get();
                    Checks.checkNotNull(sessionResult, "SessionResult must not be null");
                } catch (CancellationException e) {
                    CoreUtil.logError("MCImplBase", "Session operation cancelled", e);
                    sessionResult = new SessionResult(1);
                } catch (ExecutionException | InterruptedException e) {
                    CoreUtil.logError("MCImplBase", "Session operation failed", e);
                    sessionResult = new SessionResult(-1);
                }
                SessionResultListener resultListener = controllerStub.listener;
                if (resultListener != null) {
                    try {
                        // With no listener the result is dropped, and a RemoteException during
                        // delivery is only logged, never rethrown.
                        resultListener.onResult(controllerStub.sequence, argument, sessionResult.resultCode);
                    } catch (RemoteException e) {
                        CoreUtil.logErrorMessage("MCImplBase", "Error in sending");
                    }
                }
                return;
            }
            // Every kind other than 0 to 3 lands here; the pair carries the index and the item,
            // and argument is passed on unchanged.
            default: {
                ItemPresenter itemPresenter = (ItemPresenter) target;
                Pair pair = (Pair) payload;
                itemPresenter.host.sink.accept((Integer) pair.first, (ValueHolder) pair.second, argument);
                return;
            }
        }
    }

    public RunnableTask(Object target, Object payload, int argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.argument = argument;
    }
}
