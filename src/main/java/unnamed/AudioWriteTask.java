/*
 * Runs one of two jobs, chosen by the constructor that built the task. The session job converts a
 * list of MediaEntry objects into media items and sends them to a controller. The audio job pushes
 * one ByteBuffer into an AudioSinkImpl. On the way it applies any pending configuration,
 * initializes the output track and keeps the start time in step with the buffer timestamps. It
 * then sets the renderer's writeDone flag to true when the buffer was consumed or dropped. It sets
 * the flag to false when the caller must submit the same buffer again later.
 */
package unnamed;

import android.os.RemoteException;
import android.os.SystemClock;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.Log;
import androidx.media3.exoplayer.audio.AudioSink;

import com.google.common.collect.ImmutableList;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class AudioWriteTask implements ThrowingRunnable, ControllerTask {

    /**
     * Holds an AudioRenderer for the audio job or a SessionImpl for the session job, so each entry
     * point casts it to the type its constructor stored.
     */
    public final Object target;
    /**
     * Holds a ByteBuffer of audio data or a List of MediaEntry objects, matching the target stored
     * by the same constructor.
     */
    public final Object payload;
    /**
     * In the audio job this is the number of access units in the buffer; in the session job it is
     * passed unchanged to sendItems.
     */
    public final int index;
    public final long timestamp;

    /**
     * Builds the audio job that run() performs.
     */
    public AudioWriteTask(AudioRenderer target, ByteBuffer payload, long timestamp, int index) {
        this.target = target;
        this.payload = payload;
        this.timestamp = timestamp;
        this.index = index;
    }

    /**
     * Converts every entry with the session's current player info and sends the finished list with
     * the session key, the sequence number, index and timestamp.
     */
    @Override
    public void onSessionCommand(ControllerCallback controller, int seq) throws RemoteException {
        SessionImpl target = (SessionImpl) this.target;
        List items = (List) this.payload;
        SessionKey sessionKey = target.sessionKey;
        ImmutableList.Builder builder = ImmutableList.builder();
        for (int i = 0; i < items.size(); i++) {
            builder.add(((MediaEntry) items.get(i)).toMediaItem(target.getPlayerInfo(), true));
        }
        ImmutableList list = builder.build();
        controller.sendItems(sessionKey, seq, new BundleListWrapper(list), this.index, timestamp);
    }

    @Override
    public void run() throws AudioSink.InitializationException {
        AudioRenderer session = (AudioRenderer) this.target;
        ByteBuffer payload = (ByteBuffer) this.payload;
        AtomicBoolean done = session.writeDone;
        AudioSinkImpl sink = session.sink;
        PendingErrorHolder listener = sink.initErrors;
        ByteBuffer buffer = sink.inputBuffer;
        boolean handled = true;
        // The sink keeps a partly written buffer in inputBuffer across calls, so a retry must pass
        // that same buffer instance back in.
        Assertions.checkState(buffer == null || payload == buffer);
        AudioSinkConfiguration pending = sink.pendingConfiguration;
        long timeUs = this.timestamp;
        // Every break out of this block means the buffer was not taken yet and ends with writeDone
        // set to false; each early return reports it handled.
        sinkLoop:
        {
            // A pending configuration is applied only after the old data has drained to end of
            // stream; if draining is not finished, the caller retries later.
            if (pending != null) {
                if (!sink.drainToEndOfStream()) {
                    break sinkLoop;
                }
                sinkCheck:
                {
                    if (sink.outputTrack != null) {
                        OutputSpec previousFormat = (OutputSpec) sink.configuration.spec;
                        sink.applyFormat((Format) sink.pendingConfiguration.secondary);
                        // When the new output spec differs from the current one, the old track
                        // plays out its data and is flushed before the switch; if data is still
                        // pending, the write is retried.
                        if (!((OutputSpec) sink.pendingConfiguration.spec).equals(previousFormat)) {
                            sink.playPendingData();
                            if (sink.hasPendingData()) {
                                break sinkLoop;
                            }
                            sink.flush();
                            break sinkCheck;
                        }
                    }
                    // Reached when there is no track or the spec is unchanged; the configuration
                    // is swapped in and the existing track is kept.
                    sink.configuration = sink.pendingConfiguration;
                    sink.pendingConfiguration = null;
                    OutputTrack track = sink.outputTrack;
                    // An offloaded track playing gapless content is told the stream ended and is
                    // given the new format's encoder delay and padding, so it continues without a
                    // new track.
                    if (track != null && track.isOffloaded() && ((OutputSpec) sink.configuration.spec).gapless) {
                        sink.outputTrack.setEndOfStream();
                        OutputTrack newTrack = sink.outputTrack;
                        Format format = (Format) sink.configuration.primary;
                        newTrack.setDelayPadding(format.encoderDelay, format.encoderPadding);
                        sink.gaplessPending = true;
                    }
                }
                sink.applyPlaybackParameters(timeUs);
            }
            // Initialization that is not complete yet asks for a retry; a recoverable
            // AudioSink.InitializationException goes to the caller, and any other one is stored in initErrors and
            // the write is retried.
            if (!sink.isInitialized()) {
                try {
                    if (!sink.initialize()) {
                        break sinkLoop;
                    }
                } catch (AudioSink.InitializationException ex) {
                    if (ex.isRecoverable) {
                        throw ex;
                    }
                    listener.report(ex);
                    break sinkLoop;
                }
            }
            // Successful initialization clears any stored error and resets both deadlines to the
            // same sentinel that stallStartMs is compared against below.
            listener.pendingError = null;
            listener.throwDeadlineMs = C.TIME_UNSET;
            listener.retryTimeMs = C.TIME_UNSET;
            // The first buffer after initialization fixes the media start time, clamped so a
            // negative timestamp starts at 0.
            if (sink.startTimeNeedsInit) {
                sink.startMediaTimeUs = Math.max(0L, timeUs);
                sink.startTimeNeedsSync = false;
                sink.startTimeNeedsInit = false;
                if (sink.usesTrackPlaybackParams()) {
                    sink.applyTrackPlaybackParams();
                }
                sink.applyPlaybackParameters(timeUs);
                if (sink.playing) {
                    sink.play();
                }
            }
            if (sink.inputBuffer == null) {
                Assertions.checkState(payload.order() == ByteOrder.LITTLE_ENDIAN);
                // An empty buffer is reported handled without writing anything. Encoded (non-PCM)
                // data takes its frames-per-sample count from the first buffer. If that count
                // comes out as 0, the buffer is also dropped as handled.
                if (!payload.hasRemaining() || (!sink.configuration.isPcm() && sink.framesPerEncodedSample == 0 && (sink.framesPerEncodedSample = AudioSinkImpl.countFramesPerSample(((OutputSpec) sink.configuration.spec).encoding, payload)) == 0)) {
                    done.set(handled);
                    return;
                }
                if (sink.pendingParameters != null) {
                    if (!sink.drainToEndOfStream()) {
                        break sinkLoop;
                    }
                    sink.applyPlaybackParameters(timeUs);
                    sink.pendingParameters = null;
                }
                long base = sink.startMediaTimeUs;
                AudioSinkConfiguration current = sink.configuration;
                // Written position in frames: PCM counts bytes divided by unitSize, encoded data
                // counts submitted frames, and trimmed frames are subtracted in both cases.
                long position = (current.isPcm() ? sink.submittedBytes / sink.configuration.unitSize : sink.submittedFrames) - sink.trimmer.trimmedFrames;
                long expected = MediaUtil.framesToUs(((Format) current.primary).sampleRate, position) + base;
                // A gap over 200 ms counts as a discontinuity: for example an expected time of
                // 1,000,000 µs against a timestamp of 1,250,000 µs differs by 250,000, so it is
                // reported and a resync is requested.
                if (!sink.startTimeNeedsSync && Math.abs(expected - timeUs) > 200000L) {
                    EventCallback owner = sink.listener;
                    if (owner != null) {
                        owner.onError(new AudioSink.UnexpectedDiscontinuityException(timeUs, expected));
                    }
                    sink.startTimeNeedsSync = true;
                }
                if (sink.startTimeNeedsSync) {
                    if (!sink.drainToEndOfStream()) {
                        break sinkLoop;
                    }
                    // The start time shifts by the gap so later expected times line up with the
                    // timestamps; a 250,000 µs gap moves startMediaTimeUs forward by 250,000.
                    long delta = timeUs - expected;
                    sink.startMediaTimeUs += delta;
                    sink.startTimeNeedsSync = false;
                    sink.applyPlaybackParameters(timeUs);
                    EventCallback owner = sink.listener;
                    // positionJumped is set on the listener's renderer only when the start time
                    // actually moved.
                    if (owner != null && delta != 0L) {
                        ((AudioRenderer) owner.target).positionJumped = true;
                    }
                }
                boolean pcm = sink.configuration.isPcm();
                int index = this.index;
                // Submitted amounts advance before writing: PCM by the buffer's byte count,
                // encoded data by framesPerEncodedSample times the access-unit count in index.
                if (pcm) {
                    sink.submittedBytes += (long) payload.remaining();
                } else {
                    long written = sink.submittedFrames;
                    sink.submittedFrames = (long) sink.framesPerEncodedSample * index + written;
                }
                // The buffer now belongs to the sink until it is fully written; later calls skip
                // the setup above because inputBuffer is no longer null.
                sink.inputBuffer = payload;
                sink.inputAccessUnits = index;
                sink.pendingBufferBytes = payload.remaining();
                sink.pendingBufferOffset = 0L;
            }
            sink.processBuffers(timeUs);
            // A fully written buffer is released so the next call can take a new one.
            if (!sink.inputBuffer.hasRemaining()) {
                sink.inputBuffer = null;
                sink.inputAccessUnits = 0;
                done.set(handled);
                return;
            }
            OutputTrack track = sink.outputTrack;
            PositionTracker state = track.positionTracker;
            long buffered = track.getPendingFrames();
            // If frames are pending and a stall began at least 200 ms ago, the track is flushed
            // and the buffer is reported handled, so its data is dropped.
            if (state.stallStartMs != C.TIME_UNSET && buffered > 0L) {
                state.clock.getClass();
                if (SystemClock.elapsedRealtime() - state.stallStartMs >= 200L) {
                    Log.w("DefaultAudioSink", "Resetting stalled audio output");
                    sink.flush();
                    done.set(handled);
                    return;
                }
            }
        }
        // Reached only through a break, meaning the same buffer must be submitted again.
        handled = false;
        done.set(handled);
    }

    /**
     * Builds the session job that onSessionCommand performs.
     */
    public AudioWriteTask(SessionImpl target, List payload, int index, long timestamp) {
        this.target = target;
        this.payload = payload;
        this.index = index;
        this.timestamp = timestamp;
    }
}
