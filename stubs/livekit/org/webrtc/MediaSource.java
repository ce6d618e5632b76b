/*
 * Stand-in for the native WebRTC library (livekit.org.webrtc, not served): a media source that can
 * be disposed once.
 */
package livekit.org.webrtc;

public class MediaSource {
    volatile boolean disposed;

    public void dispose() {
        disposed = true;
    }
}
