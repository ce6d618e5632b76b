/*
 * Runnable that passes a stored target and two ints to one of two static helpers, chosen by
 * numtype: 0 calls SurfaceTextureHelper.d, any other value calls SurfaceViewRenderer.a.
 */
package unnamed;

import livekit.org.webrtc.SurfaceTextureHelper;
import livekit.org.webrtc.SurfaceViewRenderer;

public final class RenderTask implements Runnable {

    public final int numtype;
    public final int large;
    public final int even2;
    public final Object doesnt;

    public RenderTask(Object doesnt, int even, int large, int numtype) {
        this.numtype = numtype;
        this.doesnt = doesnt;
        this.large = large;
        this.even2 = even;
    }

    @Override
    public final void run() {
        int numtype = this.numtype;
        // The constructor takes (target, even, large, numtype), and both helpers get even2 first,
        // then large; a target of the wrong type throws ClassCastException when run.
        switch (numtype) {
            case 0:
                SurfaceTextureHelper.d((SurfaceTextureHelper)this.doesnt, this.even2, this.large);
                break;
            default:
                SurfaceViewRenderer.a((SurfaceViewRenderer)this.doesnt, this.even2, this.large);
                break;
        }
    }
}
