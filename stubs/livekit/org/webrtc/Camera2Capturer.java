/*
 * Stand-in for the native WebRTC library (livekit.org.webrtc, not served): captures from one of
 * the enumerator's cameras. On its camera thread it opens the camera, reports the capturer
 * started, then delivers frames of the asked size (one at once, which is the "first frame"
 * callback, then one every 1/fps seconds) until stopped. switchCamera moves to the other camera
 * and reports the outcome.
 */
package livekit.org.webrtc;

import android.content.Context;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Unlike WebRTC's capturer, which opens a camera2 device and passes on the camera's texture
 * frames, this one opens no camera: it makes frames of the asked size every 1000/fps whole
 * milliseconds (33 ms at 30 fps), reusing the helper's rotation.
 */
public class Camera2Capturer implements CameraVideoCapturer {
    private final CameraEventsHandler eventsHandler;
    private final ScheduledExecutorService cameraThread = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "CameraThread");
        thread.setDaemon(true);
        return thread;
    });
    private String deviceName;
    private CapturerObserver observer;
    private SurfaceTextureHelper helper;
    private ScheduledFuture<?> frames;
    private int width;
    private int height;
    private boolean firstFrameReported;
    private volatile boolean disposed;

    Camera2Capturer(String deviceName, CameraEventsHandler eventsHandler) {
        this.deviceName = deviceName;
        this.eventsHandler = eventsHandler;
    }

    @Override
    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver capturerObserver) {
        this.helper = surfaceTextureHelper;
        this.observer = capturerObserver;
    }

    @Override
    public void startCapture(int width, int height, int framerate) {
        if (observer == null) {
            throw new IllegalStateException("CameraCapturer must be initialized before calling startCapture.");
        }
        cameraThread.execute(() -> {
            if (disposed || frames != null) {
                return;
            }
            this.width = width;
            this.height = height;
            firstFrameReported = false;
            eventsHandler.onCameraOpening(deviceName);
            observer.onCapturerStarted(true);
            frames = cameraThread.scheduleAtFixedRate(this::deliverFrame, 0, 1000L / Math.max(1, framerate), TimeUnit.MILLISECONDS);
        });
    }

    private void deliverFrame() {
        if (disposed || helper == null || helper.disposed) {
            return;
        }
        // Camera sensors deliver landscape frames, turned upright by the rotation.
        observer.onFrameCaptured(new VideoFrame(width, height, helper.frameRotation, System.nanoTime()));
        if (!firstFrameReported) {
            firstFrameReported = true;
            eventsHandler.onFirstFrameAvailable();
        }
    }

    @Override
    public void stopCapture() throws InterruptedException {
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        try {
            cameraThread.execute(() -> {
                if (frames != null) {
                    frames.cancel(false);
                    frames = null;
                    observer.onCapturerStopped();
                    eventsHandler.onCameraClosed();
                }
                done.countDown();
            });
        } catch (java.util.concurrent.RejectedExecutionException e) {
            return;
        }
        done.await(2, TimeUnit.SECONDS);
    }

    /**
     * Unlike WebRTC, whose dispose stops the capture first, this only stops the camera thread, so
     * onCapturerStopped and onCameraClosed are not reported.
     */
    @Override
    public void dispose() {
        disposed = true;
        cameraThread.shutdownNow();
    }

    @Override
    public void switchCamera(CameraSwitchHandler switchHandler) {
        try {
            cameraThread.execute(() -> {
                if (disposed || frames == null) {
                    if (switchHandler != null) {
                        switchHandler.onCameraSwitchError("Camera switch is only possible while capturing");
                    }
                    return;
                }
                deviceName = "1".equals(deviceName) ? "0" : "1";
                eventsHandler.onCameraOpening(deviceName);
                deliverFrame();
                if (switchHandler != null) {
                    switchHandler.onCameraSwitchDone("1".equals(deviceName));
                }
            });
        } catch (java.util.concurrent.RejectedExecutionException e) {
            if (switchHandler != null) {
                switchHandler.onCameraSwitchError("Camera is disposed");
            }
        }
    }
}
