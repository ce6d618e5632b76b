/*
 * Stand-in for the native WebRTC library (livekit.org.webrtc, not served): anything that takes
 * video frames.
 */
package livekit.org.webrtc;

public interface VideoSink {
    void onFrame(VideoFrame frame);
}
