/*
 * A renderer with an alpha (f); c applies a change to it (a target-alpha listener calls it with
 * false after setting a new alpha).
 */
package unnamed;

public abstract class r82 {
    public float f;

    public abstract void c(boolean z);
}
