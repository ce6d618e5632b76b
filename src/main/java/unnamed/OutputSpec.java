/*
 * How an AudioSinkImpl's track is set up: encoding, sample rate, channel mask, buffer size,
 * whether playback is offloaded and whether offloaded playback is gapless. Two equal specs can
 * share one track.
 */
package unnamed;

import java.util.Objects;

public final class OutputSpec {
    public final int encoding;
    public final int sampleRate;
    public final int channelMask;
    public final int bufferSize;
    public final boolean offload;
    public final boolean gapless;

    public OutputSpec(int encoding, int sampleRate, int channelMask, int bufferSize, boolean offload, boolean gapless) {
        this.encoding = encoding;
        this.sampleRate = sampleRate;
        this.channelMask = channelMask;
        this.bufferSize = bufferSize;
        this.offload = offload;
        this.gapless = gapless;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof OutputSpec)) {
            return false;
        }
        OutputSpec other = (OutputSpec) o;
        return encoding == other.encoding && sampleRate == other.sampleRate && channelMask == other.channelMask
                && bufferSize == other.bufferSize && offload == other.offload && gapless == other.gapless;
    }

    @Override
    public int hashCode() {
        return Objects.hash(encoding, sampleRate, channelMask, bufferSize, offload, gapless);
    }
}
