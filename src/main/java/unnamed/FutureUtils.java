/*
 * Futures that are already finished: immediateValue gives a ResultFuture that holds the value.
 */
package unnamed;

import com.google.common.util.concurrent.ForwardingListenableFuture;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

public final class FutureUtils {
    private FutureUtils() {
    }

    public static ResultFuture immediateValue(Object value) {
        return new Done(Futures.immediateFuture(value));
    }

    private static final class Done extends ForwardingListenableFuture.SimpleForwardingListenableFuture
            implements ResultFuture {
        Done(ListenableFuture delegate) {
            super(delegate);
        }
    }
}
