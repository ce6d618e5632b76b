/*
 * A future result that listeners can be added to.
 */
package unnamed;

import com.google.common.util.concurrent.ListenableFuture;

public interface ResultFuture<V> extends ListenableFuture<V> {
}
