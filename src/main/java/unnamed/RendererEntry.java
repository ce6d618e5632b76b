/*
 * A renderer as its slot holds it; index is the number the player's events give it.
 */
package unnamed;

public final class RendererEntry {
    public final int index;

    public RendererEntry(int index) {
        this.index = index;
    }
}
