/*
 * A coroutine whose failure hook passes every error, with its context, to
 * handleCoroutineException and then reports the failure as handled.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.AbstractCoroutine;
import kotlinx.coroutines.CoroutineExceptionHandlerKt;

public class FailureHandler extends AbstractCoroutine {

    @Override
    public final boolean handleJobException(Throwable error) {
        CoroutineExceptionHandlerKt.handleCoroutineException(getContext(), error);
        return true;
    }

    public FailureHandler(CoroutineContext owner, boolean flag) {
        super(owner, true, flag);
    }
}
