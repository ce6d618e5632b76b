/*
 * Receives a MediaCodec's callbacks on its own thread and queues what they bring under lock:
 * input and output buffer indices, output buffer infos and formats, and the first error. A flush
 * counts as pending until onFlushCompleted drops what was queued before it.
 */
package unnamed;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import java.util.ArrayDeque;

public final class AsyncCodecCallback extends MediaCodec.Callback {
    /**
     * Guards every queue and field below, because MediaCodec calls in on callbackThread while the
     * codec's user reads from another thread.
     */
    public final Object lock = new Object();
    public final HandlerThread callbackThread;
    public Handler looperHandler;
    public final IntArrayQueue availableInputBuffers = new IntArrayQueue();
    public final IntArrayQueue availableOutputBuffers = new IntArrayQueue();
    public final ArrayDeque bufferInfos = new ArrayDeque();
    public final ArrayDeque formats = new ArrayDeque();
    public MediaFormat currentFormat;
    public MediaFormat pendingOutputFormat;
    /**
     * Counts flushes not yet completed; queued data is dropped only when this comes back down to
     * zero.
     */
    public long pendingFlushCount;
    public boolean shutDown;
    public IllegalStateException pendingError;
    public OutputListener outputListener;

    public AsyncCodecCallback(HandlerThread callbackThread) {
        this.callbackThread = callbackThread;
    }

    /**
     * Throws the stored error once and clears it, so a later call goes on unless a new error
     * arrives.
     */
    public final void throwIfFailed() {
        IllegalStateException error = pendingError;
        if (error != null) {
            pendingError = null;
            throw error;
        }
    }

    /**
     * Keeps the newest queued format as pendingOutputFormat. The first output buffer after the
     * flush is then preceded by a format-change marker, so the reader still learns the format even
     * though its queued entry was dropped.
     */
    public final void clearState() {
        if (!formats.isEmpty()) {
            pendingOutputFormat = (MediaFormat) formats.getLast();
        }
        availableInputBuffers.clear();
        availableOutputBuffers.clear();
        bufferInfos.clear();
        formats.clear();
    }

    public final void onFlushCompleted() {
        synchronized (lock) {
            // Once shut down, late flush completions are ignored.
            if (shutDown) {
                return;
            }
            pendingFlushCount--;
            if (pendingFlushCount > 0L) {
                return;
            }
            // A completion without a matching flush is recorded as an error rather than clearing
            // the queues.
            if (pendingFlushCount < 0L) {
                pendingError = new IllegalStateException();
                return;
            }
            clearState();
        }
    }

    @Override
    public void onInputBufferAvailable(MediaCodec codec, int index) {
        synchronized (lock) {
            availableInputBuffers.add(index);
        }
    }

    @Override
    public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
        synchronized (lock) {
            // This puts back the format saved across a flush, just ahead of the buffer that uses
            // it.
            if (pendingOutputFormat != null) {
                availableOutputBuffers.add(MediaCodec.INFO_OUTPUT_FORMAT_CHANGED);
                formats.add(pendingOutputFormat);
                pendingOutputFormat = null;
            }
            availableOutputBuffers.add(index);
            bufferInfos.add(info);
            if (outputListener != null) {
                outputListener.onOutputBufferAvailable();
            }
        }
    }

    @Override
    public void onError(MediaCodec codec, MediaCodec.CodecException e) {
        synchronized (lock) {
            // CodecException is an IllegalStateException, so it is stored as is. It replaces any
            // earlier error and is thrown by throwIfFailed.
            pendingError = e;
        }
    }

    @Override
    public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
        synchronized (lock) {
            // The marker in the output queue pairs with the entry added to formats. A fresh format
            // supersedes one saved across a flush, so that saved format is cleared.
            availableOutputBuffers.add(MediaCodec.INFO_OUTPUT_FORMAT_CHANGED);
            formats.add(format);
            pendingOutputFormat = null;
        }
    }
}
