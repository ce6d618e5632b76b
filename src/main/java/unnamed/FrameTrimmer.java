/*
 * Drops the first pendingFrames frames of PCM data (the encoder delay) and counts what it dropped.
 */
package unnamed;

import java.nio.ByteBuffer;

public final class FrameTrimmer {
    public int pendingFrames;
    public long trimmedFrames;

    public void trim(ByteBuffer buffer, int frameSize) {
        int frames = Math.min(pendingFrames, buffer.remaining() / frameSize);
        buffer.position(buffer.position() + frames * frameSize);
        pendingFrames -= frames;
        trimmedFrames += frames;
    }
}
