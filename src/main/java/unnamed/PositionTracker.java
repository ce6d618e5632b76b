/*
 * Playback state of an OutputTrack: when a stall began (C.TIME_UNSET while none) and the clock
 * that times it.
 */
package unnamed;

import androidx.media3.common.C;
import androidx.media3.common.util.Clock;

public final class PositionTracker {
    public long stallStartMs = C.TIME_UNSET;
    public final Clock clock = Clock.DEFAULT;
}
