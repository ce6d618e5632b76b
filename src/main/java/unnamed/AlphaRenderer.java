/*
 * A renderer with an alpha; update applies a change to it (a target-alpha listener calls it with
 * false after setting a new alpha).
 */
package unnamed;

public abstract class AlphaRenderer {
    public float alpha;

    public abstract void update(boolean z);
}
