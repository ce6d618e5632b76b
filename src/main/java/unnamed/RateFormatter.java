/*
 * Turns a byte count gathered over elapsed seconds into kilobits per second as text for the call
 * stats summary; "-" for the peer's first sample (no earlier one to measure from) or no elapsed
 * time.
 */
package unnamed;

import java.util.Locale;

public final class RateFormatter {
    public final PeerSession session;
    public final double elapsed;

    public RateFormatter(PeerSession session, double elapsed) {
        this.session = session;
        this.elapsed = elapsed;
    }

    public Object format(long bytes) {
        if (session.lastSampleTime == 0.0 || elapsed <= 0.0) {
            return "-";
        }
        return String.format(Locale.US, "%.0f", bytes * 8 / elapsed / 1000.0);
    }
}
