/*
 * The state a legacy media controller last saw from its session: session state, playback info,
 * queue state, queue items, queue title, rating type, repeat/shuffle flags and extras. Updates
 * build a new record with one slot replaced.
 */
package unnamed;

public final class ControllerState {
    public final Object primary;
    public final Object playbackInfo;
    public final Object spec;
    public final Object items;
    public final Object title;
    public final int unitSize;
    public final int flags;
    public final Object extras;

    public ControllerState(Object primary, Object playbackInfo, Object spec, Object items, Object title,
            int unitSize, int flags, Object extras) {
        this.primary = primary;
        this.playbackInfo = playbackInfo;
        this.spec = spec;
        this.items = items;
        this.title = title;
        this.unitSize = unitSize;
        this.flags = flags;
        this.extras = extras;
    }
}
