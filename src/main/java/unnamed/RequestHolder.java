/*
 * A pending request: the callback that completes it (TaggedHandler kind 27 completes it with null
 * when its task is disposed).
 */
package unnamed;

import java.util.concurrent.CompletableFuture;

public final class RequestHolder {
    public final CompletableFuture<Object> callback;

    public RequestHolder(CompletableFuture<Object> callback) {
        this.callback = callback;
    }
}
