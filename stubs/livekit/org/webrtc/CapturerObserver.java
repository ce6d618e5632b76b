/*
 * Stand-in for the native WebRTC library (livekit.org.webrtc, not served): receives a capturer's
 * start, stop and frames.
 */
package livekit.org.webrtc;

public interface CapturerObserver {
    void onCapturerStarted(boolean success);

    void onCapturerStopped();

    void onFrameCaptured(VideoFrame frame);
}
