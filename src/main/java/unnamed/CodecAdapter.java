/*
 * What a player asks of a codec: buffers in and out, flushing, surfaces, listeners and parameters.
 */
package unnamed;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.Surface;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public interface CodecAdapter {
    MediaFormat getOutputFormat();

    int dequeueInputBuffer();

    int dequeueOutputBuffer(MediaCodec.BufferInfo bufferInfo);

    void flush();

    void release();

    void queueInputBuffer(int index, int offset, long presentationTimeUs, int flags);

    /**
     * Same call shape as queueInputBuffer, except that a CryptoInfoWrapper takes the place of the
     * plain offset argument.
     */
    void queueSecureInputBuffer(int index, CryptoInfoWrapper info, long presentationTimeUs, int flags);

    void releaseOutputBuffer(int index);

    void releaseOutputBufferAtTime(int index, long renderTimeStampNs);

    void setOutputSurface(Surface surface);

    void detachOutputSurface();

    boolean setOutputListener(OutputListener listener);

    /**
     * subscribeVendorParameters and unsubscribeVendorParameters take the same kind of list of
     * parameter names, so one list can be passed to both.
     */
    void subscribeVendorParameters(ArrayList names);

    void unsubscribeVendorParameters(ArrayList names);

    /**
     * The listener comes with a Handler, which names the thread its calls are meant to be
     * delivered on.
     */
    void setFrameRenderedListener(FrameRenderTracker listener, Handler handler);

    void setParameters(Bundle params);

    void setVideoScalingMode(int scalingMode);

    /**
     * The action's CodecTaskException passes out to the caller unchanged, since this method
     * declares the same checked exception that CodecTask.run throws.
     */
    void runWithLock(CodecTask action) throws CodecTaskException;

    ByteBuffer getInputBuffer(int index);

    ByteBuffer getOutputBuffer(int index);
}
