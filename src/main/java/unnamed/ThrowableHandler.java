/*
 * A three-argument callback that runs one of three release actions on a stored target, chosen by
 * kind, and always returns Unit. Kind 0 passes the first argument, as a Throwable, to a
 * cancel handler. Kind 1 frees a SuspendMutex. Any other kind releases a Semaphore permit.
 */
package unnamed;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.sync.Semaphore;

public final class ThrowableHandler implements TriFunction {
    // Selects which action runs on the target.
    public final int kind;
    public final Object target;

    public ThrowableHandler(int mod, Object obj) {
        this.kind = mod;
        this.target = obj;
    }

    @Override
    public final Object apply(Object p1, Object p2, Object p3) {
        int mod = this.kind;
        Unit result = Unit.INSTANCE;
        Object obj = this.target;
        switch (mod) {
            case 0:
                CoroutineContext cancelContext = (CoroutineContext) p3;
                ((Function1) obj).invoke((Throwable) p1);
                return result;
            case 1:
                Throwable cause = (Throwable) p1;
                Unit unit = (Unit) p2;
                CoroutineContext unlockContext = (CoroutineContext) p3;
                // The mutex's OWNER field is cleared before unlock(null) is called, and unlock
                // gets a null owner.
                SuspendMutex.OWNER.set((SuspendMutex) obj, null);
                ((SuspendMutex) obj).unlock(null);
                return result;
            // Every kind other than 0 and 1 lands here, so the target must then be a
            // Semaphore or the cast fails.
            default:
                Throwable error = (Throwable) p1;
                Unit releaseUnit = (Unit) p2;
                CoroutineContext releaseContext = (CoroutineContext) p3;
                ((Semaphore) obj).release();
                return result;
        }
    }

    /**
     * This constructor fixes kind to 1, so apply always takes the mutex-unlock branch.
     */
    public ThrowableHandler(SuspendMutex mutex, CancellableContinuation waiter) {
        this.kind = 1;
        this.target = mutex;
    }
}
