/*
 * The period an event dispatcher speaks for: its window index and period id, which TaskRunnable3
 * types 10 and 11 hand to the listener with each event.
 */
package unnamed;

import androidx.media3.exoplayer.source.MediaSource.MediaPeriodId;

public final class DynamicBundle {
    public final int index;
    public final MediaPeriodId periodId;

    public DynamicBundle(int index, MediaPeriodId periodId) {
        this.index = index;
        this.periodId = periodId;
    }
}
