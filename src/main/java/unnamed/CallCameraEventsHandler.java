/*
 * Camera events of one CallCameraController start. They arrive on the camera thread and are
 * handled on the controller's main handler: the first frame completes the pending start with true
 * and reports the local frame size; an error or a disconnect completes it with false.
 */
package unnamed;

import livekit.org.webrtc.CameraVideoCapturer;
import livekit.org.webrtc.VideoTrack;

public final class CallCameraEventsHandler implements CameraVideoCapturer.CameraEventsHandler {
    public final CallCameraController controller;
    public final VideoTrack track;

    public CallCameraEventsHandler(CallCameraController controller, VideoTrack track) {
        this.controller = controller;
        this.track = track;
    }

    /** Runs only while this handler's track is still the controller's current one. */
    private void finish(boolean started) {
        controller.getMainHandler().post(() -> {
            CameraSession session = controller.getSession();
            if (session == null || session.track != track) {
                return;
            }
            if (started) {
                SinkHolder preview = controller.getPreview();
                controller.getListener().onLocalSize(preview.frameWidth, preview.frameHeight);
            }
            kotlin.jvm.functions.Function1 pending = controller.getPendingResult();
            controller.setPendingResult(null);
            if (pending != null) {
                pending.invoke(started);
            }
        });
    }

    @Override
    public void onFirstFrameAvailable() {
        finish(true);
    }

    @Override
    public void onCameraError(String errorDescription) {
        finish(false);
    }

    @Override
    public void onCameraDisconnected() {
        finish(false);
    }

    @Override
    public void onCameraFreezed(String errorDescription) {
    }

    @Override
    public void onCameraOpening(String cameraName) {
    }

    @Override
    public void onCameraClosed() {
    }
}
