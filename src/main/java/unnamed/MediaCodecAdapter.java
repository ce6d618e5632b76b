/*
 * Drives an Android MediaCodec in asynchronous mode. Codec callbacks land in an AsyncCodecCallback
 * on its own handler thread, which queues available buffer indices, buffer infos and formats under
 * a lock that the dequeue methods drain. Input goes through the BufferEnqueuer rather than to the
 * codec directly, and errors stored in both the enqueuer and the callback are checked before
 * buffers are handed out. configure must run once before other use. flush raises a pending-flush
 * count that blocks dequeues until the callback thread processes it, and release tears everything
 * down once.
 */
package unnamed;

import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Trace;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public final class MediaCodecAdapter implements CodecAdapter {

    public final MediaCodec codec;

    /**
     * Its queues and flags are read and changed here only inside synchronized (lock), except
     * looperHandler, which configure sets before the codec starts.
     */
    public final AsyncCodecCallback callbackHandler;

    public final BufferEnqueuer eventListener;

    public final CodecLifecycleHook vendorHook;

    // 0 = created, 1 = started, 2 = shut down
    public int state;
    /**
     * Set only after codec.release, so a second release call skips the codec teardown.
     */
    public boolean released;

    public MediaCodecAdapter(MediaCodec mediaCodec, HandlerThread appHandlerThread,
                             BufferEnqueuer eventListener, CodecLifecycleHook hook) {
        this.codec = mediaCodec;
        this.callbackHandler = new AsyncCodecCallback(appHandlerThread);
        this.eventListener = eventListener;
        this.vendorHook = hook;
        this.state = 0;
    }

    /**
     * Builds labels such as appendTrackType(2, "Codec") giving "CodecVideo" and appendTrackType(7,
     * "Codec") giving "CodecUnknown(7)".
     */
    public static String appendTrackType(int trackType, String prefix) {
        StringBuilder builder = new StringBuilder(prefix);
        if (trackType == 1) {
            builder.append("Audio");
        } else if (trackType == 2) {
            builder.append("Video");
        } else {
            builder.append("Unknown(");
            builder.append(trackType);
            builder.append(")");
        }
        return builder.toString();
    }

    public void configure(
            MediaFormat mediaFormat,
            Surface surface,
            MediaCrypto crypto,
            int flags) {
        AsyncCodecCallback handler = this.callbackHandler;
        HandlerThread handlerThread = handler.callbackThread;

        // Fails if the callback already has a handler, so configure may run only once per adapter.
        Checks.checkState(handler.looperHandler == null);

        handlerThread.start();
        Handler codecHandler = new Handler(handlerThread.getLooper());
        MediaCodec codec = this.codec;
        // MediaCodec needs the callback set before configure to run asynchronously, and the
        // callback runs on the new thread's looper rather than on the caller's thread.
        codec.setCallback(handler, codecHandler);
        handler.looperHandler = codecHandler;

        Trace.beginSection("configureCodec");
        codec.configure(mediaFormat, surface, crypto, flags);
        Trace.endSection();

        eventListener.start();

        Trace.beginSection("startCodec");
        codec.start();
        Trace.endSection();

        // Hooks are registered only on API level 35 and up, and only when a hook was supplied;
        // release mirrors this check.
        if (Build.VERSION.SDK_INT >= 35) {
            CodecLifecycleHook hook = this.vendorHook;
            if (hook != null) {
                hook.register(codec);
            }
        }

        this.state = 1;
    }

    @Override
    public MediaFormat getOutputFormat() {
        AsyncCodecCallback callback = this.callbackHandler;
        MediaFormat format;
        synchronized (callback.lock) {
            format = callback.currentFormat;
            // Throws IllegalStateException while no current format is stored, for instance before
            // dequeueOutputBuffer has consumed a format change.
            if (format == null) {
                throw new IllegalStateException();
            }
        }
        return format;
    }

    @Override
    public int dequeueInputBuffer() {
        // Errors stored by the enqueuer and by the codec callback are both raised before any index
        // is handed out.
        eventListener.maybeThrowException();
        AsyncCodecCallback callback = this.callbackHandler;
        synchronized (callback.lock) {
            callback.throwIfFailed();
            // Nothing is handed out while a flush is pending or after shutdown
            if (callback.pendingFlushCount > 0L || callback.shutDown) {
                return -1;
            }
            IntArrayQueue queue = callback.availableInputBuffers;
            int head = queue.head;
            int tail = queue.tail;
            int index = -1;
            // The queue is a ring buffer whose head advances by one and wraps through
            // capacityMask, so with capacity 8 (mask 7) head 7 moves to 0; an empty queue leaves
            // the result at -1.
            if (head != tail) {
                if (head == tail) {
                    throw new ArrayIndexOutOfBoundsException();
                }
                index = queue.elements[head];
                queue.head = head + 1 & queue.capacityMask;
            }
            return index;
        }
    }

    @Override
    public int dequeueOutputBuffer(MediaCodec.BufferInfo bufferInfo) {
        eventListener.maybeThrowException();
        AsyncCodecCallback callback = this.callbackHandler;
        synchronized (callback.lock) {
            callback.throwIfFailed();
            if (callback.pendingFlushCount > 0L || callback.shutDown) {
                return -1;
            }
            IntArrayQueue queue = callback.availableOutputBuffers;
            int head = queue.head;
            int tail = queue.tail;
            if (head == tail) {
                return -1;
            }
            if (head == tail) {
                throw new ArrayIndexOutOfBoundsException();
            }
            int result = queue.elements[head];
            queue.head = queue.capacityMask & head + 1;
            // Each buffer index consumes one BufferInfo in the order the callback queued them, and
            // dereferencing currentFormat throws if no format has been seen yet.
            if (result >= 0) {
                callback.currentFormat.getClass();
                MediaCodec.BufferInfo outputBufferInfo = (MediaCodec.BufferInfo) callback.bufferInfos.remove();
                bufferInfo.set(
                        outputBufferInfo.offset,
                        outputBufferInfo.size,
                        outputBufferInfo.presentationTimeUs,
                        outputBufferInfo.flags);
            } else if (result == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // A format change consumes the next queued format and makes it current; other
                // negative codes are returned unchanged.
                callback.currentFormat = (MediaFormat) callback.formats.remove();
            }
            return result;
        }
    }

    @Override
    public void flush() {
        // The enqueuer is flushed first, then the codec, and the pending count is raised before
        // codec.start, so dequeues return -1 until the posted CallbackRunnable runs on the
        // callback thread.
        eventListener.flush();

        codec.flush();

        AsyncCodecCallback callback = this.callbackHandler;
        synchronized (callback.lock) {
            callback.pendingFlushCount += 1L;
            Handler handler = callback.looperHandler;
            String label = Platform.DEVICE_LABEL;
            handler.post(new CallbackRunnable(0, callback));
        }

        // In asynchronous mode MediaCodec delivers no buffers after flush until start is called
        // again.
        codec.start();
    }

    @Override
    public void release() {
        try {
            // Only a started adapter has a running enqueuer and callback thread to stop; the state
            // becomes 2 whether or not the adapter was started.
            if (state == 1) {
                eventListener.shutdown();
                AsyncCodecCallback callback = this.callbackHandler;
                synchronized (callback.lock) {
                    callback.shutDown = true;
                    callback.callbackThread.quit();
                    callback.clearState();
                }
            }
            state = 2;
        } finally {
            // The codec teardown sits in finally blocks, so codec.release runs even if the
            // shutdown above or stop throws, and released prevents a second release of the codec.
            if (!released) {
                try {
                    // stop is called only on API levels 30 through 32.
                    if (Build.VERSION.SDK_INT >= 30 && Build.VERSION.SDK_INT < 33) {
                        codec.stop();
                    }
                } finally {
                    if (Build.VERSION.SDK_INT >= 35) {
                        CodecLifecycleHook hook = this.vendorHook;
                        if (hook != null) {
                            hook.unregister(codec);
                        }
                    }
                    codec.release();
                    released = true;
                }
            }
        }
    }

    @Override
    public void queueInputBuffer(
            int index,
            int offset,
            long presentationTimeUs,
            int flags) {
        // Input is queued through the enqueuer, not the codec directly, and the same holds for
        // secure input and parameters.
        eventListener.queueInputBuffer(index, offset, presentationTimeUs, flags);
    }

    @Override
    public void queueSecureInputBuffer(
            int index,
            CryptoInfoWrapper info,
            long presentationTimeUs,
            int flags) {
        eventListener.queueSecureInputBuffer(index, info, presentationTimeUs, flags);
    }

    @Override
    public void releaseOutputBuffer(int index) {
        // Releases the buffer without rendering; the time-based overload below renders it at the
        // given timestamp in nanoseconds.
        codec.releaseOutputBuffer(index, /* render= */ false);
    }

    @Override
    public void releaseOutputBufferAtTime(int index, long renderTimeStampNs) {
        codec.releaseOutputBuffer(index, renderTimeStampNs);
    }

    @Override
    public void setOutputSurface(Surface surface) {
        codec.setOutputSurface(surface);
    }

    @Override
    public void detachOutputSurface() {
        codec.detachOutputSurface();
    }

    @Override
    public boolean setOutputListener(OutputListener listener) {
        AsyncCodecCallback callback = this.callbackHandler;
        synchronized (callback.lock) {
            // The listener is swapped under the lock that the callback shares, and this adapter
            // always reports success.
            callback.outputListener = listener;
            return true;
        }
    }

    @Override
    public void subscribeVendorParameters(ArrayList names) {
        codec.subscribeToVendorParameters(names);
    }

    @Override
    public void unsubscribeVendorParameters(ArrayList names) {
        codec.unsubscribeFromVendorParameters(names);
    }

    @Override
    public void setFrameRenderedListener(FrameRenderTracker listener, Handler handler) {
        // Frame-rendered events from MediaCodec pass through FrameRenderedCallback before reaching
        // the listener on the given handler.
        FrameRenderedCallback renderedListenerV23 = new FrameRenderedCallback(this, listener, 0);
        codec.setOnFrameRenderedListener(renderedListenerV23, handler);
    }

    @Override
    public void setParameters(Bundle params) {
        eventListener.setParameters(params);
    }

    @Override
    public void setVideoScalingMode(int scalingMode) {
        codec.setVideoScalingMode(scalingMode);
    }

    @Override
    public void runWithLock(CodecTask action) throws CodecTaskException {
        AsyncCodecCallback callback = this.callbackHandler;
        synchronized (callback.lock) {
            // Both error sources are checked and the action runs while the callback lock is held,
            // so the dequeue, flush and release paths here cannot run concurrently with it.
            callback.throwIfFailed();
            eventListener.maybeThrowException();
            action.run();
        }
    }

    @Override
    public ByteBuffer getInputBuffer(int index) {
        return codec.getInputBuffer(index);
    }

    @Override
    public ByteBuffer getOutputBuffer(int index) {
        return codec.getOutputBuffer(index);
    }
}
