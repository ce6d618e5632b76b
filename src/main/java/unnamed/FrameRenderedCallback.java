/*
 * Forwards each MediaCodec frame-rendered event to a FrameRenderTracker, either directly or
 * through the tracker's handler, depending on API level.
 */
package unnamed;

import android.media.MediaCodec;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

public final class FrameRenderedCallback implements MediaCodec.OnFrameRenderedListener {
  public final int variant;
  public final FrameRenderTracker tracker;

  @Override
  public final void onFrameRendered(MediaCodec codec, long presentationTimeUs, long nanoTime) {
    switch (this.variant){
	case 0:
	      FrameRenderTracker renderer = this.tracker;
	      Handler handler = renderer.handler;
	      // Below API 30 the 64-bit timestamp is split across the message's two int arguments,
	      // high 32 bits then low 32 bits, and the message goes to the front of the queue;
	      // 0x100000005, for example, becomes 1 and 5.
	      if (Build.VERSION.SDK_INT < 30) {
	        handler.sendMessageAtFrontOfQueue(Message.obtain(handler, 0,
	            (int) (presentationTimeUs >> 32), (int) presentationTimeUs));
	      } else {
	        renderer.handleFrameRendered(presentationTimeUs);
	      }
	      return;
	default:
	      Handler handler2 = this.tracker.handler;
	      if (Build.VERSION.SDK_INT < 30) {
	        handler2.sendMessageAtFrontOfQueue(Message.obtain(handler2, 0,
	            (int) (presentationTimeUs >> 32), (int) presentationTimeUs));
	      } else {
	        this.tracker.handleFrameRendered(presentationTimeUs);
	      }
	      return;
	}}

  public FrameRenderedCallback(CodecAdapter adapter, FrameRenderTracker tracker, int variant) {
    this.variant = variant;
    this.tracker = tracker;
  }
}
