/*
 * Futures already done with a value or a failure, and waiting for a done future's value.
 */
package unnamed;

import com.google.common.util.concurrent.ForwardingListenableFuture;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.Uninterruptibles;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public final class FutureHelpers {
    private FutureHelpers() {
    }

    /**
     * Both factories wrap an already completed Guava future in Done, so a done value or failure
     * can be handed out as a LayoutFuture.
     */
    public static LayoutFuture immediateValue(Object value) {
        return new Done(Futures.immediateFuture(value));
    }

    public static LayoutFuture immediateFailure(Throwable throwable) {
        return new Done(Futures.immediateFailedFuture(throwable));
    }

    /**
     * Blocks until the future is done, even through interrupts, and then restores the thread's
     * interrupt flag; a failed future's cause arrives wrapped in ExecutionException.
     */
    public static Object await(Future future) throws ExecutionException {
        return Uninterruptibles.getUninterruptibly(future);
    }

    /** A done future. */
    private static final class Done extends ForwardingListenableFuture.SimpleForwardingListenableFuture implements LayoutFuture {
        /**
         * Done adds no behaviour of its own: every call goes to the delegate.
         */
        Done(ListenableFuture delegate) {
            super(delegate);
        }
    }
}
