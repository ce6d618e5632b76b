/*
 * The live playback bridge's handle that MediaPlaybackCache keeps in its mediaSource field, so the
 * cache always names the bridge created last. kind tells which role the handle was made for
 * (2: the playback bridge) and payload is the object it holds.
 */
package unnamed;

public final class PlaybackBridgeHandle {
    public final int kind;
    public final Object payload;

    public PlaybackBridgeHandle(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }
}
