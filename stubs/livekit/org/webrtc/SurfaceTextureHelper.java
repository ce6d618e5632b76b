/*
 * Stand-in for the native WebRTC library (livekit.org.webrtc, not served): the helper that owns the
 * texture a camera draws into, with its size and frame rotation. a and d are the steps its
 * setters run on the helper's thread.
 */
package livekit.org.webrtc;

public class SurfaceTextureHelper {
    final String threadName;
    volatile int textureWidth;
    volatile int textureHeight;
    volatile int frameRotation;
    volatile boolean disposed;

    private SurfaceTextureHelper(String threadName) {
        this.threadName = threadName;
    }

    /** Null when no EGL context is given, as the native helper fails then. */
    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        if (sharedContext == null) {
            return null;
        }
        return new SurfaceTextureHelper(threadName);
    }

    public void setTextureSize(int textureWidth, int textureHeight) {
        if (textureWidth <= 0 || textureHeight <= 0) {
            throw new IllegalArgumentException("Texture size must be positive");
        }
        d(this, textureWidth, textureHeight);
    }

    public void setFrameRotation(int rotation) {
        a(this, rotation);
    }

    /** Stores the frame rotation. */
    public static void a(SurfaceTextureHelper helper, int rotation) {
        helper.frameRotation = rotation;
    }

    /** Stores the texture size. */
    public static void d(SurfaceTextureHelper helper, int textureWidth, int textureHeight) {
        helper.textureWidth = textureWidth;
        helper.textureHeight = textureHeight;
    }

    public void dispose() {
        disposed = true;
    }
}
