/*
 * Stand-in for the native WebRTC library (livekit.org.webrtc, not served): the helper that owns the
 * texture a camera draws into, with its size and frame rotation (setFrameRotation and
 * setTextureSize set them).
 */
package livekit.org.webrtc;

public class SurfaceTextureHelper {
    volatile int textureWidth;
    volatile int textureHeight;
    volatile int frameRotation;
    volatile boolean disposed;

    private SurfaceTextureHelper() {
    }

    /** Null when no EGL context is given, as the native helper fails then. */
    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        if (sharedContext == null) {
            return null;
        }
        return new SurfaceTextureHelper();
    }

    /** Stores the frame rotation. */
    public static void setFrameRotation(SurfaceTextureHelper helper, int rotation) {
        helper.frameRotation = rotation;
    }

    /** Stores the texture size. */
    public static void setTextureSize(SurfaceTextureHelper helper, int textureWidth, int textureHeight) {
        helper.textureWidth = textureWidth;
        helper.textureHeight = textureHeight;
    }

    public void dispose() {
        disposed = true;
    }
}
