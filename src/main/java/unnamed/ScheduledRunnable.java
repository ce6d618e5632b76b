/*
 * Runs on a DelegatingScheduler's scheduler when a delay is up and hands the runnable to its
 * delegate; the completer gets null when it returns, or what it threw.
 */
package unnamed;

public final class ScheduledRunnable implements Runnable {
    private final DelegatingScheduler source;
    private final Runnable runnable;
    private final FutureCompleter completer;

    /** The int is the variant tag the callers pass; this class has one behaviour for every tag. */
    public ScheduledRunnable(DelegatingScheduler source, Runnable runnable, FutureCompleter completer, int variant) {
        this.source = source;
        this.runnable = runnable;
        this.completer = completer;
    }

    @Override
    public void run() {
        source.delegate.execute(() -> {
            try {
                runnable.run();
                completer.set(null);
            } catch (Exception e) {
                completer.setException(e);
            }
        });
    }
}
