/*
 * Routes playback commands from a MethodCall to a PlaybackBridge and answers through the
 * MethodCall result. Every command first requires a positive "user" argument that matches the user
 * id cached for the activity's session. After that check, register, registerStream and partyHold
 * return before hasError is reset. The remaining commands drive either the separate voice player
 * (playback.player) or the shared session from getOrCreateSession, and they pause one before
 * starting the other. Most branches end in publishPlaybackState and a null success, and any
 * exception is turned into one generic "playback_failed" error.
 */
package unnamed

import android.content.Intent
import android.net.Uri
import androidx.media3.common.Player
import top.normetix.migration.AudioPlaybackService
import top.normetix.migration.PartyListeningService
import top.normetix.migration.VideoPlaybackActivity

internal suspend fun handlePlaybackCommand(
    call: MethodCall,
    playback: PlaybackBridge,
    result: MethodResult
) {
    try {
        // Missing or non-map arguments become an empty map. Then args["user"] is null,
        // "null".toLong() throws NumberFormatException, and the catch below reports
        // playback_failed.
        val args = call.arguments as? Map<String, Any?> ?: emptyMap()
        val user = args["user"].toString().toLong()
        // A user of 0 or below is rejected even if it matches the cached id. A failed check throws
        // IllegalStateException, which the catch turns into playback_failed.
        check(user > 0 && MediaPlaybackCache.getSessionUserId(playback.activity) == user)
        playback.userId = user
        when (call.method) {
            "register" -> return result.success(MediaPlaybackCache.openPlayback(playback.activity, args))
            "registerStream" -> return result.success(MediaPlaybackCache.openStream(playback.activity, args))
            "partyHold" -> {
                // Only a boolean true enables the hold, so a missing key or the string "true"
                // disables it.
                val enabled = args["hold"] == true
                PartyListeningService.isHolding = enabled
                val stopIntent = Intent(playback.activity.applicationContext, PartyListeningService::class.java)
                if (enabled) {
                    try {
                        // A failure to start the foreground service ends the hold and is
                        // reported as playback_failed.
                        playback.activity.applicationContext.startForegroundService(stopIntent)
                    } catch (t: Throwable) {
                        PartyListeningService.isHolding = false
                        throw t
                    }
                } else {
                    playback.activity.applicationContext.stopService(stopIntent)
                }
                return result.success(null)
            }
        }
        playback.hasError = false
        // Without a "kind" argument the command is treated as "music", and only exactly "voice"
        // selects the voice player.
        val kind = args["kind"]?.toString() ?: "music"
        val voice = kind == "voice"
        when (call.method) {
            "play" -> {
                // The session is fetched here only when AudioPlaybackService.instance is non-null,
                // and the user match is checked again after that access.
                if (AudioPlaybackService.instance != null) playback.getOrCreateSession()
                check(MediaPlaybackCache.getSessionUserId(playback.activity) == user)
                // Any missing or wrongly typed "tracks" entry throws and is reported as
                // playback_failed. The queue must hold 1 to 500 items.
                val values = (args["tracks"] as List<Map<String, Any?>>).map { PlaybackBridge.buildMediaItem(user, it) }
                require(values.isNotEmpty() && values.size <= 500)
                val index = (args["index"] as Number).toInt()
                // The start index must fall inside the list, for example 0..2 for three tracks.
                require(index in values.indices)
                if (voice) {
                    val voicePlayer = playback.getOrCreatePlayer()
                    // When the requested item is already the voice player's current item, play and
                    // pause toggle instead of reloading. Otherwise the session is paused and the
                    // new item is loaded from its start.
                    if (voicePlayer.currentMediaItem?.mediaId == values[index].mediaId) {
                        if (voicePlayer.isPlaying) voicePlayer.pause() else {
                            playback.pauseSession()
                            // An ended item restarts from 0 before it plays.
                            if (voicePlayer.playbackState == Player.STATE_ENDED) voicePlayer.seekTo(0)
                            voicePlayer.prepare()
                            voicePlayer.play()
                        }
                    } else {
                        playback.pauseSession()
                        voicePlayer.setMediaItem(values[index])
                        voicePlayer.prepare()
                        voicePlayer.play()
                    }
                    playback.publishPlaybackState()
                    return result.success(null)
                }
                // Before the shared session starts, pausedByCall is cleared and the voice player
                // is paused.
                playback.pausedByCall = false
                playback.player?.pause()
                val next = playback.getOrCreateSession()
                check(MediaPlaybackCache.getSessionUserId(playback.activity) == user)
                // The whole queue is replaced and starts at the chosen index at 0 ms.
                next.setMediaItems(values, index, 0)
                next.prepare()
                next.play()
            }
            "load" -> {
                playback.pausedByCall = false
                playback.player?.pause()
                val next = playback.getOrCreateSession()
                check(MediaPlaybackCache.getSessionUserId(playback.activity) == user)
                val item = PlaybackBridge.buildMediaItem(user, args["track"] as Map<String, Any?>)
                // Negative positions clamp to 0, so -500 becomes 0.
                val position = (args["position"] as Number).toLong().coerceAtLeast(0)
                // Load always clears repeat and shuffle.
                next.repeatMode = Player.REPEAT_MODE_OFF
                next.shuffleModeEnabled = false
                // When the only queued item already has the same id, its current position is kept,
                // and it is re-prepared only if it is idle or ended. The requested position
                // applies only when the item changes.
                if (next.mediaItemCount == 1 && next.currentMediaItem?.mediaId == item.mediaId) {
                    if (next.playbackState == Player.STATE_IDLE || next.playbackState == Player.STATE_ENDED) next.prepare()
                } else {
                    next.setMediaItem(item, position)
                    next.prepare()
                }
                // Load always leaves the session paused, even after preparing.
                next.pause()
                playback.publishPlaybackState()
                return result.success(null)
            }
            "insert" -> {
                val active = playback.getOrCreateSession()
                check(MediaPlaybackCache.getSessionUserId(playback.activity) == user)
                val position = (args["position"] as Number).toInt()
                // A position equal to the count appends, so a queue of 3 items accepts 0..3.
                // Insertion needs fewer than 500 items already queued, so this path never grows
                // the queue past 500.
                require(position in 0..active.mediaItemCount && active.mediaItemCount < 500)
                active.addMediaItem(position, PlaybackBridge.buildMediaItem(user, args["track"] as Map<String, Any?>))
            }
            "video" -> {
                if (AudioPlaybackService.instance != null) playback.getOrCreateSession()
                check(MediaPlaybackCache.getSessionUserId(playback.activity) == user)
                val open = Uri.parse(args["uri"] as String)
                // The URI host must be the user id in decimal, so user 42 needs host "42".
                require(
                    open.scheme == "normetix-playback" &&
                        open.host == user.toString()
                )
                playback.pausedByCall = false
                // Both players are halted before the video activity opens.
                playback.player?.playWhenReady = false
                playback.sessionHolder?.pause()
                playback.activity.startActivity(
                    android.content.Intent(
                        playback.activity,
                        VideoPlaybackActivity::class.java
                    ).putExtra("uri", open.toString())
                )
            }
            "playing" -> {
                val active = playback.getOrCreateSession()
                check(MediaPlaybackCache.getSessionUserId(playback.activity) == user)
                // Only a boolean true starts playback, and any other value pauses.
                if (args["playing"] == true) {
                    playback.pausedByCall = false
                    playback.player?.pause()
                    active.prepare()
                    active.play()
                } else active.pause()
                playback.publishPlaybackState()
                return result.success(null)
            }
            "stop" -> {
                if (AudioPlaybackService.instance != null) playback.getOrCreateSession()
                playback.pausedByCall = false
                // The voice player is released and dropped before the session is stopped and
                // released, and then the cache is cleared.
                playback.player?.release()
                playback.player = null
                if (playback.pausedByCall) {
                    playback.pausedByCall = false
                    playback.sessionHolder?.play()
                }
                playback.sessionHolder?.stop()
                playback.sessionHolder?.release()
                playback.sessionHolder = null
                MediaPlaybackCache.clear()
            }
            "voiceStop" -> {
                playback.player?.release()
                playback.player = null
                // After the voice player is released, a session paused through pausedByCall
                // resumes.
                if (playback.pausedByCall) {
                    playback.pausedByCall = false
                    playback.sessionHolder?.play()
                }
            }
            "status" -> {
                val current = playback.sessionHolder
                // Without a session, status answers null instead of a map.
                if (current == null) return result.success(null)
                val metadata = current.currentMediaItem
                // Media ids carry the owning user id as a "user:" prefix.
                val id = metadata?.mediaId?.takeIf { it.startsWith("$user:") }?.substringAfter(':')
                // A non-null result from PlaybackPositions.positionOf for the media id overrides the
                // player's current position.
                val position = PlaybackPositions.positionOf(metadata?.mediaId) ?: current.currentPosition
                val duration = current.duration
                // Negative values are reported as 0. Media3 reports an unknown duration as a
                // negative constant.
                return result.success(
                    mapOf(
                        "mediaId" to id,
                        "position" to if (position < 0) 0L else position,
                        "playing" to current.isPlaying,
                        "ended" to (current.playbackState == Player.STATE_ENDED),
                        "duration" to if (duration < 0) 0L else duration,
                        "speed" to current.playbackParameters.speed,
                        "playWhenReady" to current.playWhenReady
                    )
                )
            }
            else -> {
                // Remaining commands act on the voice player or on the shared session.
                val active = if (voice) playback.player else playback.getOrCreateSession()
                // For voice commands, active is null when no voice player exists, and every branch
                // then does nothing through safe calls.
                check(MediaPlaybackCache.getSessionUserId(playback.activity) == user)
                when (call.method) {
                    "shuffle" -> {
                        active?.shuffleModeEnabled = active?.shuffleModeEnabled != true
                    }
                    "repeat" -> active?.let { session ->
                        session.repeatMode =
                            when (session.repeatMode) {
                                // Repeat cycles off, then all, then one, then back to off.
                                Player.REPEAT_MODE_OFF -> Player.REPEAT_MODE_ALL
                                Player.REPEAT_MODE_ALL -> Player.REPEAT_MODE_ONE
                                else -> Player.REPEAT_MODE_OFF
                            }
                    }
                    "toggle" -> active?.let {
                        if (it.isPlaying) it.pause() else {
                            if (kind == "voice") playback.pauseSession() else {
                                playback.pausedByCall = false
                                playback.player?.pause()
                            }
                            // An ended item restarts from 0 before it plays.
                            if (it.playbackState == Player.STATE_ENDED) it.seekTo(0)
                            it.prepare()
                            it.play()
                        }
                    }
                    "seek" -> active?.seekTo(
                        (args["position"] as Number).toLong().coerceAtLeast(0)
                    )
                    "speed" -> {
                        val chosen = (args["speed"] as Number).toFloat()
                        // Speeds from 0.5 to 2 inclusive are accepted, so 2.5 throws. For voice,
                        // the speed is also stored in playbackSpeed.
                        require(chosen in 0.5f..2f)
                        if (kind == "voice") playback.playbackSpeed = chosen
                        active?.setPlaybackSpeed(chosen)
                    }
                    "next" -> active?.let {
                        when {
                            // On the last item, next wraps to the first item's default position,
                            // and an empty queue is left unchanged.
                            it.hasNextMediaItem() -> it.seekToNextMediaItem()
                            it.mediaItemCount > 0 -> it.seekToDefaultPosition(0)
                        }
                    }
                    "previous" -> active?.let {
                        // Within the first 3000 ms, previous moves to the earlier item if there is
                        // one. For example, at 2500 ms it jumps back, while at 4000 ms it restarts
                        // the current item.
                        if (it.currentPosition <= 3000 && it.hasPreviousMediaItem()) it.seekToPreviousMediaItem() else it.seekTo(0)
                    }
                    "skipTo" -> active?.let {
                        val position = (args["index"] as Number).toInt()
                        // The index must name an existing item, for example 0..4 for five items.
                        require(position in 0 until it.mediaItemCount)
                        it.seekToDefaultPosition(position)
                        it.prepare()
                        it.play()
                    }
                    else -> return result.notImplemented()
                }
            }
        }
        // Commands that did not return early publish state and then answer null.
        playback.publishPlaybackState()
        result.success(null)
    } catch (error: Exception) {
        // Every exception, including failed casts, require and check, becomes the same error with
        // no details.
        result.error("playback_failed", "Media could not be played.", null)
    }
}
