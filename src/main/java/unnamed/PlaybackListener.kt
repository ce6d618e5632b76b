/*
 * Listens to both players of a PlaybackBridge: a playback error sets the bridge's hasError, and
 * every batch of player events publishes the bridge's state to the playback_events listener.
 */
package unnamed

import androidx.media3.common.PlaybackException
import androidx.media3.common.Player

class PlaybackListener(val bridge: PlaybackBridge) : Player.Listener {

    override fun onPlayerError(error: PlaybackException) {
        bridge.hasError = true
    }

    override fun onEvents(player: Player, events: Player.Events) {
        bridge.publishPlaybackState()
    }
}
