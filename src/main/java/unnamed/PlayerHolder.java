/*
 * Holds the analytics state of a player whose queue of media periods TaskRunnable3 type 17 updates.
 */
package unnamed;

public final class PlayerHolder {
    public final PlayerState state;

    public PlayerHolder(PlayerState state) {
        this.state = state;
    }
}
