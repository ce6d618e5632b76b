/*
 * Progress of measuring a list's children: how many are still pending, and the future that
 * completes when the last one is released.
 */
package unnamed;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;

public final class ListProgress {
    public final AtomicInteger pending;
    public final CompletableFuture<Void> done = new CompletableFuture<>();

    public ListProgress(int count) {
        this.pending = new AtomicInteger(count);
    }
}
