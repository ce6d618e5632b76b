/*
 * A reusable output buffer: flags, the time it stands for and whether it was skipped; reset clears
 * it and release hands it back to its owner.
 */
package unnamed;

public abstract class BaseTimeline {
    public int flags;
    public long timeUs;
    public boolean skipped;

    public abstract void reset();

    public abstract void release();
}
