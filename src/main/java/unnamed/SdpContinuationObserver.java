/*
 * SdpObserver that resumes one suspended create or set call. Kind 0 (create) resumes with the
 * created SessionDescription, any other kind (set) with Unit; a failure resumes with an
 * IllegalStateException carrying WebRTC's error text. A continuation already cancelled, as after a
 * timeout, is left alone.
 */
package unnamed;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlinx.coroutines.CancellableContinuation;
import livekit.org.webrtc.SdpObserver;
import livekit.org.webrtc.SessionDescription;

public final class SdpContinuationObserver implements SdpObserver {
    public final CancellableContinuation<?> continuation;
    public final int kind;

    public SdpContinuationObserver(CancellableContinuation<?> continuation, int kind) {
        this.continuation = continuation;
        this.kind = kind;
    }

    private void resume(Object result) {
        if (continuation.isActive()) {
            continuation.resumeWith(result);
        }
    }

    @Override
    public void onCreateSuccess(SessionDescription sdp) {
        resume(kind == 0 ? sdp : Unit.INSTANCE);
    }

    @Override
    public void onSetSuccess() {
        resume(Unit.INSTANCE);
    }

    @Override
    public void onCreateFailure(String error) {
        resume(ResultKt.createFailure(new IllegalStateException(error)));
    }

    @Override
    public void onSetFailure(String error) {
        resume(ResultKt.createFailure(new IllegalStateException(error)));
    }
}
