/*
 * Stand-in for the native WebRTC library (livekit.org.webrtc, not served): the plain rectangle
 * drawer.
 */
package livekit.org.webrtc;

public class GlRectDrawer implements RendererCommon.GlDrawer {
    @Override
    public void release() {
    }
}
