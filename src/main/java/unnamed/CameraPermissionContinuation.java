/*
 * Resume state for a suspended requestCameraPermission call. It stores the resumed value, marks
 * the label, and calls CallManager again with itself, always passing false.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CameraPermissionContinuation extends ContinuationImpl {

    public int label;
    public final CallManager coroutine;
    public Object result;

    public CameraPermissionContinuation(CallManager callManager, Continuation continuation) {
        super(continuation);
        this.coroutine = callManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // flag the label so the suspended call knows it is being resumed
        this.label |= Integer.MIN_VALUE;
        
        return this.coroutine.requestCameraPermission(false, this);
    }
}
