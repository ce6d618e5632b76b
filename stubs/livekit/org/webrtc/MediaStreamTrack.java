/*
 * Stand-in for the native WebRTC library (livekit.org.webrtc, not served): a local or remote audio
 * or video track that can be enabled, disabled and disposed.
 */
package livekit.org.webrtc;

public class MediaStreamTrack {
    /** The kind of media. */
    public enum MediaType {
        MEDIA_TYPE_AUDIO, MEDIA_TYPE_VIDEO
    }

    private final String id;
    volatile boolean enabled = true;
    volatile boolean disposed;

    MediaStreamTrack(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    public boolean setEnabled(boolean enable) {
        if (disposed) {
            throw new IllegalStateException("MediaStreamTrack has been disposed.");
        }
        enabled = enable;
        return true;
    }

    public void dispose() {
        disposed = true;
    }
}
