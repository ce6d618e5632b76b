/*
 * Stand-in for the native WebRTC library (livekit.org.webrtc, not served): renders the frames it
 * receives into a surface texture. With no GPU it keeps the last frame's size, the frame count,
 * the mirror flag and whether the image was cleared, and tells its frame listeners. b and f are
 * the steps its listener setters run on the render thread before releasing the waiting caller.
 */
package livekit.org.webrtc;

import android.graphics.SurfaceTexture;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

public class EglRenderer implements VideoSink {
    /** Told of each rendered frame. */
    public interface FrameListener {
        void onFrame(VideoFrame frame);
    }

    /** Told when the renderer draws. */
    public interface RenderListener {
        void onRender(VideoFrame frame);
    }

    protected final String name;
    final CopyOnWriteArrayList<FrameListener> frameListeners = new CopyOnWriteArrayList<>();
    volatile RenderListener renderListener;
    private volatile EglBase.Context eglContext;
    private volatile SurfaceTexture surface;
    private volatile boolean mirror;
    private volatile boolean cleared = true;
    private volatile int frameWidth;
    private volatile int frameHeight;
    private volatile long framesRendered;

    public EglRenderer(String name) {
        this.name = name;
    }

    public void init(EglBase.Context sharedContext, int[] configAttributes, RendererCommon.GlDrawer drawer) {
        this.eglContext = sharedContext;
    }

    public void createEglSurface(SurfaceTexture surfaceTexture) {
        this.surface = surfaceTexture;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public boolean isMirror() {
        return mirror;
    }

    public void clearImage() {
        cleared = true;
    }

    public void release() {
        eglContext = null;
        surface = null;
        frameListeners.clear();
    }

    public void addFrameListener(FrameListener listener) {
        frameListeners.add(listener);
    }

    public void removeFrameListener(FrameListener listener) {
        CountDownLatch latch = new CountDownLatch(1);
        f(this, latch, listener);
    }

    public long getFramesRendered() {
        return framesRendered;
    }

    @Override
    public void onFrame(VideoFrame frame) {
        if (eglContext == null || surface == null) {
            return;
        }
        frameWidth = frame.getRotatedWidth();
        frameHeight = frame.getRotatedHeight();
        framesRendered++;
        cleared = false;
        RenderListener listener = renderListener;
        if (listener != null) {
            listener.onRender(frame);
        }
        for (FrameListener frameListener : frameListeners) {
            frameListener.onFrame(frame);
        }
    }

    /** Sets the render listener, then releases the waiting caller. */
    public static void b(EglRenderer renderer, CountDownLatch latch, RenderListener listener) {
        renderer.renderListener = listener;
        latch.countDown();
    }

    /** Removes a frame listener, then releases the waiting caller. */
    public static void f(EglRenderer renderer, CountDownLatch latch, FrameListener listener) {
        renderer.frameListeners.remove(listener);
        latch.countDown();
    }
}
