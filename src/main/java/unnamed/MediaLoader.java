/*
 * Loads the bitmaps of a legacy session's queue; owner is the TaskOwner whose sink receives the
 * finished queue (TaskRunnable2 kind 8).
 */
package unnamed;

public final class MediaLoader {
    public final Object owner;

    public MediaLoader(Object owner) {
        this.owner = owner;
    }
}
