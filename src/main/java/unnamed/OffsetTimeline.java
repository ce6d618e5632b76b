/*
 * Wraps another Timeline and shifts all its times by offsetUs: lookups subtract the offset before
 * delegating, and returned times add it back. variant records which constructor ran and decides
 * what release does. The timeline field must be set before any query, since each query
 * dereferences it.
 */
package unnamed;

import java.util.List;

public final class OffsetTimeline extends BaseTimeline implements Timeline {
    public Timeline timeline;
    public long offsetUs;
    public final int variant;
    public Object owner;

    public OffsetTimeline(TimelineOwner owner) {
        super();
        this.variant = 1;
        this.owner = owner;
    }

    public OffsetTimeline() {
        super();
        this.variant = 0;
    }

    @Override
    public final int getIndexForTimeUs(long timeUs) {
        Timeline timeline = this.timeline;
        // With offsetUs 1000, a lookup for 5000 asks the wrapped timeline about 4000.
        return timeline.getIndexForTimeUs(timeUs - this.offsetUs);
    }

    @Override
    public final long getTimeUsAtIndex(int index) {
        Timeline timeline = this.timeline;
        return timeline.getTimeUsAtIndex(index) + this.offsetUs;
    }

    @Override
    public final void reset() {
        this.flags = 0;
        this.timeUs = 0L;
        this.skipped = false;
        this.timeline = null;
    }

    @Override
    public final List getCues(long timeUs) {
        Timeline timeline = this.timeline;
        return timeline.getCues(timeUs - this.offsetUs);
    }

    @Override
    public final void release() {
        switch (this.variant) {
            case 0: {
                TaskQueue queue = (TaskQueue) ((FrameHandler) this.owner).target;
                // reset clears the wrapped timeline before the object goes back to the TaskQueue's
                // available pool, so a reused instance holds no earlier reference.
                reset();
                queue.available.add(this);
                return;
            }
            default:
                ((TimelineOwner) this.owner).releaseOutput(this);
                return;
        }
    }

    @Override
    public final int getWindowCount() {
        Timeline timeline = this.timeline;
        return timeline.getWindowCount();
    }
}
