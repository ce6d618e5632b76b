/*
 * Holds resume state for a suspended awaitResult call: invokeSuspend stores the resumed value,
 * sets the sign bit of label while keeping its lower bits, and re-enters awaitResult with this
 * frame.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class AwaitResultContinuation extends ContinuationImpl {
    public ListenerHolder context;
    public Object result;
    public int label;

    @Override // kotlin.coroutines.jvm.internal.ContinuationImpl
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return ResultAwaiter.awaitResult(0L, null, this);
    }

    public AwaitResultContinuation(Continuation completion) {
        super(completion);
    }
}
