/*
 * awaitResult for a caller that keeps its state in an AwaitResultContinuation frame. Re-entered through a
 * frame whose label carries the resumed mark (the sign bit), it clears the mark and gives the value
 * the frame was resumed with, rethrowing a failure. Otherwise it gives the value it was handed at
 * once; waitMillis bounds a wait that is never needed, as nothing here completes later.
 */
package unnamed;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;

public final class ResultAwaiter {
    private ResultAwaiter() {
    }

    public static Object awaitResult(long waitMillis, Object value, Continuation continuation) {
        if (continuation instanceof AwaitResultContinuation) {
            AwaitResultContinuation frame = (AwaitResultContinuation) continuation;
            if ((frame.label & Integer.MIN_VALUE) != 0) {
                frame.label -= Integer.MIN_VALUE;
                ResultKt.throwOnFailure(frame.result);
                return frame.result;
            }
        }
        return value;
    }
}
