/*
 * Helpers on ListProgress: release marks one child as no longer pending and completes the
 * progress when none remain.
 */
package unnamed;

public final class ProgressSupport {
    private ProgressSupport() {
    }

    public static void release(ListProgress progress) {
        if (progress.pending.decrementAndGet() == 0) {
            progress.done.complete(null);
        }
    }
}
