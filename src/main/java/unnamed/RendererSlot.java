/*
 * One renderer position of a player session: the renderer entry it holds.
 */
package unnamed;

public final class RendererSlot {
    public final RendererEntry entry;

    public RendererSlot(RendererEntry entry) {
        this.entry = entry;
    }
}
