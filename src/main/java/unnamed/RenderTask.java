/*
 * Runnable that passes a stored target and two ints to one of two static helpers, chosen by
 * kind: 0 calls SurfaceTextureHelper.setTextureSize, any other value calls
 * SurfaceViewRenderer.setRotatedFrameSize.
 */
package unnamed;

import livekit.org.webrtc.SurfaceTextureHelper;
import livekit.org.webrtc.SurfaceViewRenderer;

public final class RenderTask implements Runnable {

    public final int kind;
    public final int height;
    public final int width;
    public final Object target;

    public RenderTask(Object target, int width, int height, int kind) {
        this.kind = kind;
        this.target = target;
        this.height = height;
        this.width = width;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        // The constructor takes (target, width, height, kind), and both helpers get width first,
        // then height; a target of the wrong type throws ClassCastException when run.
        switch (kind) {
            case 0:
                SurfaceTextureHelper.setTextureSize((SurfaceTextureHelper)this.target, this.width, this.height);
                break;
            default:
                SurfaceViewRenderer.setRotatedFrameSize((SurfaceViewRenderer)this.target, this.width, this.height);
                break;
        }
    }
}
