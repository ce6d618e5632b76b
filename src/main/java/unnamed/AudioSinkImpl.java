/*
 * The audio sink that AudioWriteTask feeds. It holds the current and the pending configuration
 * (AudioSinkConfiguration), the output track, the buffer being written and the counts of data submitted so
 * far, and writes PCM or encoded buffers to an android AudioTrack without blocking. There are no
 * audio processors: speed and pitch go to the track's playback params, and for PCM the encoder
 * delay at the start is trimmed.
 */
package unnamed;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.PlaybackParams;
import android.os.Build;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.util.Log;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.audio.AudioSink;
import androidx.media3.extractor.AacUtil;
import androidx.media3.extractor.Ac3Util;
import androidx.media3.extractor.Ac4Util;
import androidx.media3.extractor.DtsUtil;
import androidx.media3.extractor.MpegAudioUtil;
import androidx.media3.extractor.OpusUtil;

import java.nio.ByteBuffer;

public final class AudioSinkImpl {
    private static final String TAG = "DefaultAudioSink";

    public final PendingErrorHolder initErrors = new PendingErrorHolder();
    public final FrameTrimmer trimmer = new FrameTrimmer();
    public AudioSinkConfiguration configuration;
    public AudioSinkConfiguration pendingConfiguration;
    public OutputTrack outputTrack;
    public EventCallback listener;
    /** The format the buffers now come in. */
    public Format format;
    public PlaybackParameters playbackParameters = PlaybackParameters.DEFAULT;
    public PlaybackParameters pendingParameters;
    public boolean playing;
    public boolean stopped;
    public boolean gaplessPending;
    public boolean startTimeNeedsInit;
    public boolean startTimeNeedsSync;
    public long startMediaTimeUs;
    public int framesPerEncodedSample;
    public long submittedBytes;
    public long submittedFrames;
    public ByteBuffer inputBuffer;
    public int inputAccessUnits;
    public long pendingBufferBytes;
    public long pendingBufferOffset;

    public boolean isInitialized() {
        return outputTrack != null;
    }

    public void applyFormat(Format format) {
        this.format = format;
    }

    /** Writes what is left of the current buffer; true once nothing is left to write. */
    public boolean drainToEndOfStream() {
        if (inputBuffer != null && outputTrack != null) {
            writeInput();
        }
        return inputBuffer == null || !inputBuffer.hasRemaining();
    }

    /** Writes as much of the current buffer as the track takes now. */
    public void processBuffers(long timeUs) {
        writeInput();
    }

    private void writeInput() {
        boolean pcm = configuration.isPcm();
        if (pcm) {
            trimmer.trim(inputBuffer, configuration.unitSize);
        }
        int before = inputBuffer.remaining();
        outputTrack.write(inputBuffer);
        int written = before - inputBuffer.remaining();
        pendingBufferOffset += written;
        if (pcm) {
            outputTrack.writtenFrames += written / configuration.unitSize;
        } else if (!inputBuffer.hasRemaining()) {
            outputTrack.writtenFrames += (long) framesPerEncodedSample * inputAccessUnits;
        }
    }

    /** Stops the track once, so that it plays out what it holds. */
    public void playPendingData() {
        if (!stopped) {
            stopped = true;
            outputTrack.track.stop();
        }
    }

    public boolean hasPendingData() {
        return outputTrack != null && outputTrack.getPendingFrames() > 0;
    }

    /**
     * Releases the track and forgets all written data; a pending configuration becomes the
     * current one, so the next write sets up a track for it.
     */
    public void flush() {
        if (outputTrack != null) {
            outputTrack.track.release();
            outputTrack = null;
        }
        if (pendingConfiguration != null) {
            configuration = pendingConfiguration;
            pendingConfiguration = null;
        }
        submittedBytes = 0;
        submittedFrames = 0;
        framesPerEncodedSample = 0;
        inputBuffer = null;
        inputAccessUnits = 0;
        pendingBufferBytes = 0;
        pendingBufferOffset = 0;
        trimmer.trimmedFrames = 0;
        startTimeNeedsSync = false;
        stopped = false;
        gaplessPending = false;
    }

    /** Puts pending playback parameters in force for the data from timeUs on. */
    public void applyPlaybackParameters(long timeUs) {
        if (pendingParameters != null) {
            playbackParameters = pendingParameters;
            if (outputTrack != null && usesTrackPlaybackParams()) {
                applyTrackPlaybackParams();
            }
        }
    }

    /** The track applies speed and pitch itself from API 23 on. */
    public boolean usesTrackPlaybackParams() {
        return Build.VERSION.SDK_INT >= 23;
    }

    public void applyTrackPlaybackParams() {
        try {
            outputTrack.track.setPlaybackParams(new PlaybackParams()
                    .allowDefaults()
                    .setSpeed(playbackParameters.speed)
                    .setPitch(playbackParameters.pitch)
                    .setAudioFallbackMode(PlaybackParams.AUDIO_FALLBACK_MODE_FAIL));
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "Failed to set playback params", e);
        }
    }

    public void play() {
        playing = true;
        if (outputTrack != null) {
            outputTrack.track.play();
        }
    }

    /** Creates the output track for the current configuration. */
    public boolean initialize() throws AudioSink.InitializationException {
        OutputSpec spec = (OutputSpec) configuration.spec;
        Format input = (Format) configuration.primary;
        AudioTrack track;
        try {
            AudioTrack.Builder builder = new AudioTrack.Builder()
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .build())
                    .setAudioFormat(new AudioFormat.Builder()
                            .setSampleRate(spec.sampleRate)
                            .setChannelMask(spec.channelMask)
                            .setEncoding(spec.encoding)
                            .build())
                    .setTransferMode(AudioTrack.MODE_STREAM)
                    .setBufferSizeInBytes(spec.bufferSize);
            if (spec.offload) {
                builder.setOffloadedPlayback(true);
            }
            track = builder.build();
        } catch (UnsupportedOperationException | IllegalArgumentException e) {
            throw new AudioSink.InitializationException(AudioTrack.STATE_UNINITIALIZED, spec.sampleRate,
                    spec.channelMask, spec.bufferSize, input, spec.offload, e);
        }
        int state = track.getState();
        if (state != AudioTrack.STATE_INITIALIZED) {
            track.release();
            throw new AudioSink.InitializationException(state, spec.sampleRate, spec.channelMask,
                    spec.bufferSize, input, spec.offload, null);
        }
        outputTrack = new OutputTrack(track);
        if (outputTrack.isOffloaded() && spec.gapless) {
            outputTrack.setDelayPadding(input.encoderDelay, input.encoderPadding);
        }
        trimmer.pendingFrames = configuration.isPcm() ? input.encoderDelay : 0;
        startTimeNeedsInit = true;
        stopped = false;
        return true;
    }

    /** Audio frames in one encoded access unit, read from its header where the encoding needs it. */
    public static int countFramesPerSample(int encoding, ByteBuffer buffer) {
        switch (encoding) {
            case C.ENCODING_MP3:
                int frames = MpegAudioUtil.parseMpegAudioFrameSampleCount(Util.getBigEndianInt(buffer, buffer.position()));
                if (frames == C.LENGTH_UNSET) {
                    throw new IllegalArgumentException();
                }
                return frames;
            case C.ENCODING_AAC_LC:
                return AacUtil.AAC_LC_AUDIO_SAMPLE_COUNT;
            case C.ENCODING_AAC_HE_V1:
            case C.ENCODING_AAC_HE_V2:
                return AacUtil.AAC_HE_AUDIO_SAMPLE_COUNT;
            case C.ENCODING_AAC_XHE:
                return AacUtil.AAC_XHE_AUDIO_SAMPLE_COUNT;
            case C.ENCODING_AAC_ELD:
                return AacUtil.AAC_LD_AUDIO_SAMPLE_COUNT;
            case C.ENCODING_DTS:
            case C.ENCODING_DTS_HD:
            case C.ENCODING_DTS_UHD_P2:
                return DtsUtil.parseDtsAudioSampleCount(buffer);
            case C.ENCODING_AC3:
            case C.ENCODING_E_AC3:
            case C.ENCODING_E_AC3_JOC:
                return Ac3Util.parseAc3SyncframeAudioSampleCount(buffer);
            case C.ENCODING_AC4:
                return Ac4Util.parseAc4SyncframeAudioSampleCount(buffer);
            case C.ENCODING_DOLBY_TRUEHD:
                int offset = Ac3Util.findTrueHdSyncframeOffset(buffer);
                return offset == C.INDEX_UNSET ? 0
                        : Ac3Util.parseTrueHdSyncframeAudioSampleCount(buffer, offset) * Ac3Util.TRUEHD_RECHUNK_SAMPLE_COUNT;
            case C.ENCODING_OPUS:
                return OpusUtil.parseOggPacketAudioSampleCount(buffer);
            default:
                throw new IllegalStateException("Unexpected audio encoding: " + encoding);
        }
    }
}
