/*
 * Outcome of one camera switch: on the controller's main handler it mirrors the preview for the
 * front camera and resumes the waiting switch with true, or with false on an error.
 */
package unnamed;

import kotlinx.coroutines.CancellableContinuation;
import livekit.org.webrtc.CameraVideoCapturer;

public final class CallCameraSwitchHandler implements CameraVideoCapturer.CameraSwitchHandler {
    public final CallCameraController controller;
    public final CancellableContinuation<? super Boolean> continuation;

    public CallCameraSwitchHandler(CallCameraController controller, CancellableContinuation<? super Boolean> continuation) {
        this.controller = controller;
        this.continuation = continuation;
    }

    @Override
    public void onCameraSwitchDone(boolean isFrontCamera) {
        controller.getMainHandler().post(() -> {
            controller.getPreview().renderer.setMirror(isFrontCamera);
            if (continuation.isActive()) {
                continuation.resumeWith(Boolean.TRUE);
            }
        });
    }

    @Override
    public void onCameraSwitchError(String errorDescription) {
        controller.getMainHandler().post(() -> {
            if (continuation.isActive()) {
                continuation.resumeWith(Boolean.FALSE);
            }
        });
    }
}
