/*
 * Takes back output buffers that its decoder handed out.
 */
package unnamed;

public interface TimelineOwner {
    void releaseOutput(OffsetTimeline output);
}
