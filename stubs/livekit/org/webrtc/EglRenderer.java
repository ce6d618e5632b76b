/*
 * Stand-in for the native WebRTC library (livekit.org.webrtc, not served): renders the frames it
 * receives into a surface texture. With no GPU nothing is drawn (mirroring and clearing change
 * nothing): each frame that arrives while it has a context and a surface goes to its render
 * listener. setRenderListenerAndRelease and removeFrameListenerAndRelease change the listeners,
 * then release the waiting caller.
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
    }

    public void clearImage() {
    }

    public void release() {
        eglContext = null;
        surface = null;
    }

    @Override
    public void onFrame(VideoFrame frame) {
        if (eglContext == null || surface == null) {
            return;
        }
        RenderListener listener = renderListener;
        if (listener != null) {
            listener.onRender(frame);
        }
    }

    /** Sets the render listener, then releases the waiting caller. */
    public static void setRenderListenerAndRelease(EglRenderer renderer, CountDownLatch latch, RenderListener listener) {
        renderer.renderListener = listener;
        latch.countDown();
    }

    /** Removes a frame listener, then releases the waiting caller. */
    public static void removeFrameListenerAndRelease(EglRenderer renderer, CountDownLatch latch, FrameListener listener) {
        renderer.frameListeners.remove(listener);
        latch.countDown();
    }
}
