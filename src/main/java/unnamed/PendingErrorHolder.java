/*
 * Holds a track initialization failure while the write is retried. The first failure is kept and
 * a deadline 200 ms later is set; a failure reported at or after the deadline is thrown (the
 * first one, with the later one suppressed) and the holder starts over. retryTimeMs is the
 * earliest time the next attempt should be made.
 */
package unnamed;

import android.os.SystemClock;

import androidx.media3.common.C;
import androidx.media3.exoplayer.audio.AudioSink;

public final class PendingErrorHolder {
    private static final long RETRY_DURATION_MS = 200;
    private static final long RETRY_DELAY_MS = 50;

    public AudioSink.InitializationException pendingError;
    public long throwDeadlineMs = C.TIME_UNSET;
    public long retryTimeMs = C.TIME_UNSET;

    public void report(AudioSink.InitializationException error) throws AudioSink.InitializationException {
        long nowMs = SystemClock.elapsedRealtime();
        if (pendingError == null) {
            pendingError = error;
            throwDeadlineMs = nowMs + RETRY_DURATION_MS;
        }
        if (nowMs >= throwDeadlineMs) {
            AudioSink.InitializationException first = pendingError;
            if (first != error) {
                first.addSuppressed(error);
            }
            pendingError = null;
            throwDeadlineMs = C.TIME_UNSET;
            retryTimeMs = C.TIME_UNSET;
            throw first;
        }
        retryTimeMs = nowMs + RETRY_DELAY_MS;
    }
}
