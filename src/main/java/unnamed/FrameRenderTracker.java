/*
 * Receives the frame-rendered times of a codec. Below API 30 a time arrives as message 0 on
 * handler with its high and low 32 bits in arg1 and arg2, and is put back together here.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public abstract class FrameRenderTracker implements Handler.Callback {
    public final Handler handler;

    public FrameRenderTracker(Looper looper) {
        this.handler = new Handler(looper, this);
    }

    public abstract void handleFrameRendered(long presentationTimeUs);

    @Override
    public boolean handleMessage(Message message) {
        if (message.what != 0) {
            return false;
        }
        handleFrameRendered(((long) message.arg1 << 32) | (message.arg2 & 0xFFFFFFFFL));
        return true;
    }
}
