/*
 * Watches the bridge's voice player: when the voice item plays to its end, a music session that
 * pauseSession paused for it (pausedByCall) plays again, as voiceStop does.
 */
package unnamed

import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.analytics.AnalyticsListener

class VoiceEndListener(val player: ExoPlayer, val bridge: PlaybackBridge) : AnalyticsListener {

    override fun onPlaybackStateChanged(eventTime: AnalyticsListener.EventTime, state: Int) {
        if (state == Player.STATE_ENDED && bridge.player === player && bridge.pausedByCall) {
            bridge.pausedByCall = false
            bridge.sessionHolder?.play()
        }
    }
}
