/*
 * Stand-in for the native WebRTC library (livekit.org.webrtc, not served): the view renderer,
 * reduced to the step it runs when the frame resolution changes.
 */
package livekit.org.webrtc;

public class SurfaceViewRenderer {
    volatile int rotatedFrameWidth;
    volatile int rotatedFrameHeight;

    /** Stores the new rotated frame size. */
    public static void setRotatedFrameSize(SurfaceViewRenderer renderer, int rotatedFrameWidth, int rotatedFrameHeight) {
        renderer.rotatedFrameWidth = rotatedFrameWidth;
        renderer.rotatedFrameHeight = rotatedFrameHeight;
    }
}
