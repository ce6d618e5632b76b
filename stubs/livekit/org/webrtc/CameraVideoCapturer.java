/*
 * Stand-in for the native WebRTC library (livekit.org.webrtc, not served): a camera capturer with
 * its event and switch callbacks.
 */
package livekit.org.webrtc;

import android.content.Context;

public interface CameraVideoCapturer {
    /** Camera events, called on the camera thread. */
    interface CameraEventsHandler {
        void onCameraError(String errorDescription);

        void onCameraDisconnected();

        void onCameraFreezed(String errorDescription);

        void onCameraOpening(String cameraName);

        void onFirstFrameAvailable();

        void onCameraClosed();
    }

    /** The outcome of switchCamera, called on the camera thread. */
    interface CameraSwitchHandler {
        void onCameraSwitchDone(boolean isFrontCamera);

        void onCameraSwitchError(String errorDescription);
    }

    void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver capturerObserver);

    void startCapture(int width, int height, int framerate);

    void stopCapture() throws InterruptedException;

    void dispose();

    void switchCamera(CameraSwitchHandler switchHandler);
}
