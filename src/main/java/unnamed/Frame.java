/*
 * One frame of a source, placed by its time.
 */
package unnamed;

public final class Frame {
    public final long timeUs;

    public Frame(long timeUs) {
        this.timeUs = timeUs;
    }
}
