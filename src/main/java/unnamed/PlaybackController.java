/*
 * Controls one player: TaskRunnable kind 0 queues value updates on the player's command queue.
 */
package unnamed;

public final class PlaybackController {
    public final PlayerEngine player;

    public PlaybackController(PlayerEngine player) {
        this.player = player;
    }
}
