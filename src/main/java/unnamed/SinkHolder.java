/*
 * One video output shown by Dart: a texture registered with the Flutter renderer, the EGL renderer
 * that draws frames into its surface texture, and the sink that tracks add to. The sink (a
 * FrameHandler) records the frame size, resizes the surface buffer and reports a size change
 * through sizeCallback before passing each frame to the renderer.
 */
package unnamed;

import android.graphics.SurfaceTexture;

import io.flutter.embedding.engine.renderer.FlutterRenderer;
import livekit.org.webrtc.EglBase;
import livekit.org.webrtc.EglRenderer;
import livekit.org.webrtc.GlRectDrawer;
import livekit.org.webrtc.VideoSink;

public final class SinkHolder {
    public final FlutterRenderer.SurfaceTextureEntry texture;
    public final SurfaceTexture surfaceTexture;
    public final EglRenderer renderer;
    public final VideoSizeCallback sizeCallback;
    public final VideoSink sink;
    public int frameWidth;
    public int frameHeight;

    public SinkHolder(FlutterRenderer textureRegistry, EglBase.Context eglContext, String name, VideoSizeCallback sizeCallback) {
        this.texture = textureRegistry.createSurfaceTexture();
        this.surfaceTexture = this.texture.surfaceTexture();
        this.sizeCallback = sizeCallback;
        this.renderer = new EglRenderer(name);
        this.renderer.init(eglContext, EglBase.CONFIG_PLAIN, new GlRectDrawer());
        this.renderer.createEglSurface(this.surfaceTexture);
        this.sink = new FrameHandler(4, this);
    }
}
