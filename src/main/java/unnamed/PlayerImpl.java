/*
 * A player as its setup task sees it (TaskRunnable3 type 15): the state whose analytics listeners
 * hear its playback.
 */
package unnamed;

public final class PlayerImpl {
    public final PlayerState state;

    public PlayerImpl(PlayerState state) {
        this.state = state;
    }
}
