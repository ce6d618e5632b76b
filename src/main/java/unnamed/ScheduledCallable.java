/*
 * Runs on a DelegatingScheduler's scheduler when a delay is up and submits the callable to its
 * delegate; the completer gets the callable's value, or what it threw.
 */
package unnamed;

import java.util.concurrent.Callable;

public final class ScheduledCallable implements Callable<Object> {
    private final DelegatingScheduler source;
    private final Callable callable;
    private final FutureCompleter completer;

    /** The int is the variant tag the callers pass; this class has one behaviour for every tag. */
    public ScheduledCallable(DelegatingScheduler source, Callable callable, FutureCompleter completer, int variant) {
        this.source = source;
        this.callable = callable;
        this.completer = completer;
    }

    @Override
    public Object call() {
        return source.delegate.submit(() -> {
            try {
                completer.set(callable.call());
            } catch (Exception e) {
                completer.setException(e);
            }
        });
    }
}
