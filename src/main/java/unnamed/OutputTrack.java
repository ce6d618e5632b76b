/*
 * The android AudioTrack an AudioSinkImpl writes to, with the frames written to it so far and its
 * PositionTracker. A write that a playing track does not take marks the start of a stall; one it
 * takes ends it.
 */
package unnamed;

import android.media.AudioTrack;
import android.os.Build;

import androidx.media3.common.C;

import java.nio.ByteBuffer;

public final class OutputTrack {
    public final AudioTrack track;
    public final PositionTracker positionTracker = new PositionTracker();
    public long writtenFrames;

    public OutputTrack(AudioTrack track) {
        this.track = track;
    }

    public boolean isOffloaded() {
        return Build.VERSION.SDK_INT >= 29 && track.isOffloadedPlayback();
    }

    public void setEndOfStream() {
        track.setOffloadEndOfStream();
    }

    public void setDelayPadding(int delayFrames, int paddingFrames) {
        track.setOffloadDelayPadding(delayFrames, paddingFrames);
    }

    /** Frames written but not played yet. */
    public long getPendingFrames() {
        return Math.max(0L, writtenFrames - (track.getPlaybackHeadPosition() & 0xFFFFFFFFL));
    }

    /** Writes what the track takes now without blocking; the buffer's position moves past it. */
    public void write(ByteBuffer buffer) {
        int written = track.write(buffer, buffer.remaining(), AudioTrack.WRITE_NON_BLOCKING);
        if (written > 0 || track.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
            positionTracker.stallStartMs = C.TIME_UNSET;
        } else if (positionTracker.stallStartMs == C.TIME_UNSET) {
            positionTracker.stallStartMs = positionTracker.clock.elapsedRealtime();
        }
    }
}
