/*
 * Stand-in for the native WebRTC library (livekit.org.webrtc, not served): the drawer type that
 * renderers draw frames with.
 */
package livekit.org.webrtc;

public class RendererCommon {
    /** Draws a frame's texture. */
    public interface GlDrawer {
        void release();
    }
}
