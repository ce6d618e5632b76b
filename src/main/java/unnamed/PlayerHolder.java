/*
 * A player as its tasks see it: the analytics state whose listeners hear its playback (TaskRunnable3
 * type 15) and whose queue of media periods type 17 updates.
 */
package unnamed;

public final class PlayerHolder {
    public final PlayerState state;

    public PlayerHolder(PlayerState state) {
        this.state = state;
    }
}
