/*
 * Stand-in for the native WebRTC library (livekit.org.webrtc, not served): the shared EGL context
 * that renderers and camera helpers are created against. There is no GPU here, so the context is
 * only an object the other stand-ins pass around, and release marks it released.
 */
package livekit.org.webrtc;

public class EglBase {
    public static final int[] CONFIG_PLAIN = new int[0];

    /** An EGL context handle. */
    public static class Context {
    }

    private final Context context = new Context();
    private volatile boolean released;

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        if (released) {
            throw new IllegalStateException("EglBase released");
        }
        return context;
    }

    public void release() {
        released = true;
    }
}
